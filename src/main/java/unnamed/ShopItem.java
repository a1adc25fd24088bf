/*
 * Holds one shop entry's identity, prices, stats and icon, and turns them into display lines. Each
 * public constructor except the copy one delegates to the private base constructor, then sets its
 * own fields and calls buildDescription, so the lines match the final field values. Icons come
 * from bundled files or an ImageCache chosen by category, while the gold and diamond icons are
 * static and loaded once for all items. Amounts are shown with dot-grouped thousands from
 * formatNumber.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ShopItem {
	int itemId;
	int code;
	/** Object name */
	String itemName = null;
	int itemType = -1;
	int goldPrice = -1;
	int gemPrice = -1;
	int vipGoldPrice = -1;
	int vipGemPrice = -1;
	private int usageDays = -1;
	/** Expire time */
	String expireTime = null;
	private String extraInfo = null;
	private int usageCount = -1;
	/** Object level */
	int level = -1;
	Image icon = null;
	/** Count */
	private int count = -1;
	/** Quantity */
	private int quantity = -1;
	private int health = -1;
	private int agility = -1;
	private int damage = 0;
	/** Sell price */
	private int sellPrice = -1;
	/** Harvest time in minutes */
	private int harvestTime = -1;
	/** Life time in days */
	private int lifeDays = -1;
	/** Growth time in minutes */
	private int growTime = -1;
	int type = -1;
	String[] descriptionLines = null;
	/**
	 * Shared by every item; loadImages fills them on first use, and later calls skip the load.
	 */
	public static Image diamondIcon = null;
	public static Image goldIcon = null;
	private String category = "Item";
	/**
	 * When true, an item with no positive gold or gem price gets a free line instead of no price
	 * line.
	 */
	private boolean freeIfNoPrice = true;

	public ShopItem(int id, String name, int goldPrice, int type) {
		descriptionLines = new String[0];
		this.itemId = id;
		this.itemName = name;
		this.goldPrice = goldPrice;
		this.itemType = 23;
		buildDescription();
		loadImages();
	}

	/**
	 * Copy constructor
	 */
	public ShopItem(ShopItem that) {
		this.itemId = that.itemId;
		this.itemName = that.itemName;
		this.itemType = that.itemType;
		this.goldPrice = that.goldPrice;
		this.gemPrice = that.gemPrice;
		this.vipGoldPrice = that.vipGoldPrice;
		this.vipGemPrice = that.vipGemPrice;
		this.usageDays = that.usageDays;
		this.expireTime = that.expireTime;
		this.extraInfo = that.extraInfo;
		this.usageCount = that.usageCount;
		this.level = that.level;
		this.icon = that.icon;
		this.count = that.count;
		this.quantity = that.quantity;
		this.health = that.health;
		this.agility = that.agility;
		this.damage = that.damage;
		this.sellPrice = that.sellPrice;
		this.harvestTime = that.harvestTime;
		this.lifeDays = that.lifeDays;
		this.growTime = that.growTime;
		this.type = that.type;
		this.descriptionLines = that.descriptionLines;
		this.category = that.category;
		this.freeIfNoPrice = that.freeIfNoPrice;
	}

	public ShopItem(int code, int id, String name, int itemType, int goldPrice,
			int vipGoldPrice, int gemPrice, int vipGemPrice, int usageDays,
			String expireTime, String extraInfo, int usageCount, int level,
			int health, int agility, int type, int damage) {
		// The base constructor has already loaded the icon; loadImages runs again here, and
		// buildDescription now sees the prices and stats.
		this(id, name, itemType, expireTime, extraInfo, usageCount, level);
		this.code = code;
		this.goldPrice = goldPrice;
		this.gemPrice = gemPrice;
		this.vipGoldPrice = vipGoldPrice;
		this.vipGemPrice = vipGemPrice;
		this.usageDays = usageDays;
		this.health = health;
		this.agility = agility;
		this.type = type;
		this.damage = damage;
		buildDescription();
		loadImages();
	}

	public ShopItem(int id, int meltPrice, String name, int itemType,
			String expireTime, String extraInfo, int count, int level, int type) {
		// Passes null for extraInfo, so no extra line appears, and forces count to 0; the icon
		// comes only from the base constructor's load with the default category.
		this(id, name, itemType, expireTime, null, count, level);
		this.count = 0;
		this.type = type;
		buildDescription();
	}

	public ShopItem(int id, String name, int itemType, int goldPrice,
			int vipGoldPrice, int gemPrice, int vipGemPrice, int usageDays,
			String expireTime, String extraInfo, int usageCount, int level,
			int sellPrice, int type, int quantity, String category,
			boolean freeIfNoPrice) {
		this(id, name, itemType, expireTime, extraInfo, usageCount, level);
		this.goldPrice = goldPrice;
		this.vipGoldPrice = vipGoldPrice;
		this.vipGemPrice = vipGemPrice;
		this.gemPrice = gemPrice;
		this.usageDays = usageDays;
		this.type = type;
		this.quantity = quantity;
		this.sellPrice = sellPrice;
		this.harvestTime = -1;
		// category must be set before loadImages below, because ids of 12 and up are looked up in
		// the ImageCache for that category; the base constructor's earlier load used the default
		// Item category.
		this.category = category;
		this.freeIfNoPrice = freeIfNoPrice;
		loadImages();
		buildDescription();
	}

	public ShopItem(int id, String name, int itemType, int goldPrice,
			int vipGoldPrice, int gemPrice, int vipGemPrice, int usageDays,
			String expireTime, String extraInfo, int usageCount, int level,
			int sellPrice, int type, int harvestTime, int lifeDays,
			int growTime, String category) {
		this(id, name, itemType, expireTime, extraInfo, usageCount, level);
		this.goldPrice = goldPrice;
		this.vipGoldPrice = vipGoldPrice;
		this.vipGemPrice = vipGemPrice;
		this.gemPrice = gemPrice;
		// usageDays and quantity are fixed at -1, so the description has no usage-days or quantity
		// line.
		this.usageDays = -1;
		this.type = type;
		this.quantity = -1;
		this.sellPrice = sellPrice;
		this.harvestTime = harvestTime;
		this.category = category;
		this.growTime = growTime;
		this.lifeDays = lifeDays;
		loadImages();
		buildDescription();
	}

	/**
	 * Sets only the common fields and loads an icon; callers set prices and stats afterwards and
	 * must build the description themselves.
	 */
	private ShopItem(int id, String name, int itemType, String expireTime,
			String extraInfo, int usageCount, int level) {
		this.descriptionLines = new String[0];
		this.itemId = id;
		this.itemName = name;
		this.itemType = itemType;
		this.expireTime = expireTime;
		this.extraInfo = extraInfo;
		this.usageCount = usageCount;
		this.level = level;
		this.loadImages();
	}

	/**
	 * Get gem price
	 */
	public final int getGemPrice() {
		return this.gemPrice;
	}

	/**
	 * Get gold price
	 */
	public final int getGoldPrice() {
		return this.goldPrice;
	}

	/**
	 * Ids below 12 load a bundled item file, higher ids come from the category's ImageCache, and a
	 * null result falls back to item0. An IOException skips every remaining step and leaves icon
	 * as it was.
	 */
	private void loadImages() {
		try {
			if (goldIcon == null) {
				goldIcon = Image.createImage("/obj/gold.png");
			}
			if (diamondIcon == null) {
				diamondIcon = Image.createImage("/obj/diamond.png");
			}

			if (itemId >= 12) {
				icon = ImageCache.getInstance(category).getImage(
						itemId);
			} else {
				icon = Image.createImage("/obj/Items/item" + itemId + ".png");
			}
			if (icon == null) {
				icon = Image.createImage("/obj/Items/item0.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Unlike loadImages, this asks the cache whatever the id, and keeps a null result with no
	 * fallback.
	 */
	public final void reloadIcon() {
		this.icon = ImageCache.getInstance(category).getImage(
				itemId);
	}

	/**
	 * Each field adds one '|'-terminated entry only when set: prices, counts and stats must be
	 * positive, level above 1, damage nonzero, text non-null. Gold amounts end in '$', gem amounts
	 * in '@'. For goldPrice 1500 and no gem price the entry is the price label, 1.500 and '$'.
	 */
	private void buildDescription() {
		StringBuffer sb = new StringBuffer();
		if (itemName != null) {
			sb.append(itemName).append('|');
		}
		if (goldPrice > 0) {
			if (gemPrice > 0) {
				sb.append("Giá: ").append(formatNumber(goldPrice)).append('$');
				sb.append(formatNumber(gemPrice)).append('@').append('|');
			} else {
				sb.append("Giá: ").append(formatNumber(goldPrice)).append('$')
						.append('|');
			}
		} else if (goldPrice <= 0) {
			if (gemPrice > 0) {
				sb.append("Giá: ").append(formatNumber(gemPrice)).append('@')
						.append('|');
			} else if (freeIfNoPrice) {
				sb.append("Miễn phí").append('|');
			}
		}
		if (vipGoldPrice > 0) {
			if (vipGemPrice > 0) {
				sb.append("Giá VIP: ").append(formatNumber(vipGoldPrice))
						.append('$');
				sb.append(formatNumber(vipGemPrice)).append('@').append('|');
			} else {
				sb.append("Giá VIP: ").append(formatNumber(vipGoldPrice))
						.append('$').append('|');
			}
		} else if (vipGoldPrice <= 0 && vipGemPrice > 0) {
			sb.append("Giá VIP: ").append(formatNumber(vipGemPrice)).append('@')
					.append('|');
		}
		if (sellPrice > 0) {
			sb.append("Tiền bán: ").append(formatNumber(sellPrice)).append('@')
					.append('|');
		}
		if (usageDays > 0) {
			sb.append("Sử dụng: ").append(usageDays).append(" ngày")
					.append('|');
		}
		if (this.expireTime != null) {
			sb.append("Thời hạn: ").append(this.expireTime).append('|');
		}
		if (this.extraInfo != null && this.extraInfo.length() > 0) {
			sb.append(this.extraInfo).append('|');
		}
		if (usageCount > 0) {
			sb.append("Sử dụng: ").append(usageCount).append(" lần")
					.append('|');
		}
		if (this.level > 1) {
			sb.append("Cấp độ: ").append(this.level).append('|');
		}
		if (quantity > 0) {
			sb.append("Số lượng: ").append(quantity).append('|');
		}
		if (this.health > 0) {
			sb.append("Sức khỏe: ").append(this.health).append('|');
		}
		if (this.agility > 0) {
			sb.append("Sành điệu: ").append(this.agility).append('|');
		}
		if (damage != 0) {
			sb.append("Gây rối: ").append(this.damage).append('|');
		}
		if (lifeDays > 0) {
			sb.append("Thời gian sống: ").append(this.lifeDays)
					.append(" ngày ").append('|');
		}
		if (growTime > 0) {
			sb.append("Thời gian sinh trưởng: ").append(this.growTime)
					.append(" phút ").append('|');
		}
		if (harvestTime > 0) {
			sb.append("Thời gian thu hoạch: ").append(this.harvestTime)
					.append(" phút ").append('|');
		}
		// Splits on '|' into descriptionLines, one entry per display line.
		this.descriptionLines = Farm.split(sb.toString(), "|");
	}

	public static String formatThousands(String column) {
		String old = column;
		int ten = old.length();
		// Inserts a dot every three digits from the right; the bound stops at index 1 for
		// negatives so no dot follows the minus. "1234567" gets dots at 4 then 1, giving
		// 1.234.567; "-123456" gets one at 4, giving -123.456.
		for (int i = ten - 3; i > (old.startsWith("-") ? 1 : 0); i -= 3) {
			old = old.substring(0, i) + "." + old.substring(i);
		}
		return old;
	}

	public static String formatNumber(long id) {
		// Concatenation gives the plain decimal form, with a leading minus for negative values.
		String column = id + "";
		column = formatThousands(column);
		return column;
	}
}
