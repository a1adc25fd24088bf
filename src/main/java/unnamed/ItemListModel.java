/*
 * Combines big-endian packet field helpers with a small list model. The static read and write
 * methods handle bytes, booleans as 1 or 0, shorts, ints, longs, length-prefixed byte arrays and
 * strings of two-byte chars through the packet's stream. The model keeps growable arrays of items
 * and of links tied to an item by id, plus a flattened selected list in which each active item is
 * followed by its links; rebuildSelection refreshes that list, and toggleItem flips an item before
 * rebuilding.
 */
package unnamed;

public class ItemListModel
{
  private TextOverlay[] items;
  private PageEntry[] links;
  /**
   * Display order mixing items and links; it is rebuilt from items and links, so direct edits are
   * lost on the next rebuild.
   */
  Dialog[] selected;

  // Owner passed to every created entry
  private RoomListPanel host;

  // Constructor
  public ItemListModel(RoomListPanel host)
  {
    this.host = host;
    items = new TextOverlay[0];
    links = new PageEntry[0];
    selected = new Dialog[0];
  }

  /**
   * Leaves host and all arrays null, so the list methods cannot be used on such an instance.
   */
  public ItemListModel()
  {
  }

  // Packet helpers
  public static byte readByte(Packet packet)
  {
    return packet.getStream().readByte();
  }

  public static short readShort(Packet packet)
  {
    short result = 0;
    for (int i = 0; i < 2; i = i + 1)
    {
      // High byte first: bytes 01 02 give 258; masking with 0xFF stops negative bytes from
      // sign-extending.
      result = (short) ((short) (result << 8) | (0xFF & packet.getStream().readByte()));
    }
    return result;
  }

  public static byte[] readBytes(Packet packet)
  {
    // The length is a four-byte prefix read before the bytes.
    int length = readInt(packet);
    return packet.getStream().readBytes(length);
  }

  public static long readLong(Packet packet)
  {
    long v = 0L;
    for (int i = 0; i < 8; i = i + 1)
    {
      v = (v << 8) | (0xFF & packet.getStream().readByte());
    }
    return v;
  }

  public static int readInt(Packet packet)
  {
    int v = 0;
    for (int i = 0; i < 4; i = i + 1)
    {
      v = (v << 8) | (0xFF & packet.getStream().readByte());
    }
    return v;
  }

  public static DateTime readStats(Packet packet)
  {
    // Seven four-byte ints are read in this fixed order.
    int month = readInt(packet);
    int dom = readInt(packet);
    int year = readInt(packet);
    int hour = readInt(packet);
    int min = readInt(packet);
    int sec = readInt(packet);
    int time = readInt(packet);
    return new DateTime(month, dom, year, hour, min, sec, time);
  }

  public static boolean readBoolean(Packet packet)
  {
    byte v = packet.getStream().readByte();
    // Only 1 reads as true; any other byte is false.
    return (v == 1);
  }

  public static char readChar(Packet packet)
  {
    return (char) readShort(packet);
  }

  public static String readString(Packet packet)
  {
    // The length counts chars, each read as two bytes.
    int length = readInt(packet);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i = i + 1)
    {
      sb.append(readChar(packet));
    }
    return sb.toString();
  }

  // Writes (basic primitives)
  private static void writeIntBody(int v, Packet packet)
  {
    // Writes four bytes, high first, without reserving space, so callers must ensure capacity
    // beforehand.
    for (int i = 3; i >= 0; i = i - 1)
    {
      packet.getStream().writeByte((byte) (v >> (i << 3)));
    }
  }

  public static void writeByteArray(byte[] arr, int offset, int length, Packet packet)
  {
    // Reserves room for the prefix and the data together.
    packet.getStream().ensureCapacity(4 + length);
    writeIntBody(length, packet);
    packet.getStream().writeBytes(arr, offset, length);
  }

  public static void writeByte(byte v, Packet packet)
  {
    packet.getStream().ensureCapacity(1);
    packet.getStream().writeByte(v);
  }

  public static void writeBoolean(boolean v, Packet packet)
  {
    packet.getStream().ensureCapacity(1);
    if (v)
    {
      packet.getStream().writeByte((byte) 1);
    }
    else
    {
      packet.getStream().writeByte((byte) 0);
    }
  }

  public static void writeInt(int v, Packet packet)
  {
    packet.getStream().ensureCapacity(4);
    // 258 is written as 00 00 01 02, matching readInt.
    for (int i = 3; i >= 0; i = i - 1)
    {
      packet.getStream().writeByte((byte) (v >> (i << 3)));
    }
  }

  public static void writeLong(long v, Packet packet)
  {
    packet.getStream().ensureCapacity(8);
    for (int i = 7; i >= 0; i = i - 1)
    {
      packet.getStream().writeByte((byte) (v >> (i << 3)));
    }
  }

  public static void writeString(String s, Packet packet)
  {
    // Null is written as an empty string of length 0.
    if (s == null)
    {
      s = "";
    }
    ByteStream stream = packet.getStream();
    int len = s.length();
    // Four length bytes plus two per char: "AB" needs 8 bytes.
    stream.ensureCapacity(4 + (len << 1));
    writeIntBody(len, packet);
    for (int i = 0; i < len; i = i + 1)
    {
      // each char is written as two big-endian bytes
      short ch = (short) s.charAt(i);
      for (int j = 1; j >= 0; j = j - 1)
      {
        packet.getStream().writeByte((byte) (ch >> (j << 3)));
      }
    }
  }

  // Model helpers
  public final void addItem(int id, String s)
  {
    TextOverlay item = new TextOverlay(host, id, id, s, true, false);
    // Appends by copying into an array one longer; insertion order is kept.
    TextOverlay[] old = new TextOverlay[items.length];
    System.arraycopy(items, 0, old, 0, old.length);
    items = new TextOverlay[items.length + 1];
    System.arraycopy(old, 0, items, 0, old.length);
    items[items.length - 1] = item;
  }

  /**
   * Appended in call order like addItem; rebuildSelection places links under the item with the
   * same id.
   */
  public final void addLink(int menuId, int linkId, String text, int currentPage, int totalPages,
                            int toAccountId, int fromAccountCode, int id)
  {
    PageEntry pef = new PageEntry(host, menuId, linkId, text, false, currentPage, totalPages, toAccountId,
                                  fromAccountCode, id);
    PageEntry[] old = new PageEntry[links.length];
    System.arraycopy(links, 0, old, 0, old.length);
    links = new PageEntry[links.length + 1];
    System.arraycopy(old, 0, links, 0, old.length);
    links[links.length - 1] = pef;
  }

  private void appendSelected(Dialog element)
  {
    Dialog[] old = new Dialog[selected.length];
    System.arraycopy(selected, 0, old, 0, old.length);
    selected = new Dialog[selected.length + 1];
    System.arraycopy(old, 0, selected, 0, old.length);
    selected[selected.length - 1] = element;
  }

  /**
   * Example: items A (id 1, active) and B (id 2, inactive) with links L1 and L2 of id 1 and L3 of
   * id 2 give A, L1, L2, B; L3 stays hidden until B is active.
   */
  public final void rebuildSelection()
  {
    selected = new Dialog[0];
    for (int i = 0; i < items.length; i = i + 1)
    {
      appendSelected(items[i]);
      if (items[i].active)
      {
        for (int j = 0; j < links.length; j = j + 1)
        {
          if (links[j].id == items[i].id)
          {
            appendSelected(links[j]);
          }
        }
      }
    }
  }

  /**
   * Counts links whose id matches the entry at that position in selected, whether that entry is an
   * item or a link.
   */
  public final int countLinksFor(int selectedIndex)
  {
    int c = 0;
    for (int i = 0; i < links.length; i = i + 1)
    {
      PageEntry item = links[i];
      if (item.id == selected[selectedIndex].id)
      {
        c = c + 1;
      }
    }
    return c;
  }

  /**
   * Finds the item sharing the selected entry's id, so picking a link toggles its parent item;
   * returns the item's new active state after the list is rebuilt.
   */
  public final boolean toggleItem(int selectedIndex)
  {
    int actual = 0;
    for (int i = 0; i < items.length; i = i + 1)
    {
      TextOverlay item = items[i];
      if (item.id == selected[selectedIndex].id)
      {
        actual = i;
        break;
      }
    }
    items[actual].active = !items[actual].active;
    rebuildSelection();
    return items[actual].active;
  }
}
