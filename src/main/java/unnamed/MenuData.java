/*
 * Constant tables for a six-entry menu: a coordinate pair per entry, a title followed by six
 * option labels per entry, and icon paths indexed by entry.
 */
package unnamed;

public interface MenuData {
    int[][] positions = {{38, 12}, {62, 25}, {62, 52}, {38, 65}, {13, 52}, {13, 25}};
    String[][] labels = {
        {"Cảm xúc", "Khóc", "Buồn", "Cười", "Mắc cỡ", "Giận", "Nheo mắt"},
        {"Hành động", "Quỳ", "Nhảy", "Nằm", "Trở về", "Hôn", "Ngồi"},
        {"Cá nhân", "", "", "", "", "", ""},
        {"Sự kiện", "", "", "", "", "", ""},
        {"Bạn bè", "", ".", ".", ".", ".", "."},
        {"Giao dịch", "Chat riêng", "Thông tin", "Tặng quà", "Hôn", "Đánh", "Kết bạn"}
    };
    String[] iconPaths = {"/subitem0.png", "/subitem1.png", "", "", "", "/subitem5.png"};
}
