/*
 * Callback that receives the integer id of a selected item.
 */
package unnamed;

public interface SelectionListener {

    void onSelect(int id);
}
