package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChangePasswordPanel extends PagedTextBox {
    private int cursor = 0;

    private TextInput oldPasswordField;

    private TextInput newPasswordField;

    private TextInput confirmPasswordField;

    public final void reset() {
        this.oldPasswordField = null;
        this.newPasswordField = null;
        this.confirmPasswordField = null;
    }

    public ChangePasswordPanel(String imageUrl) {
        super(GameData.detailLeft - 10, GameData.detailSubTop, 220, 171);
        try {
            this.oldPasswordField = new TextInput(imageUrl, 20, 2);
            this.newPasswordField = new TextInput(imageUrl, 20, 2);
            this.confirmPasswordField = new TextInput(imageUrl, 20, 2);

            this.items.addElement("Đổi mật khẩu");
            this.oldPasswordField.active = true;
            this.newPasswordField.active = false;
            this.confirmPasswordField.active = false;

            this.oldPasswordField.setBounds(
                GameData.centerX - 25,
                this.textY,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
            this.newPasswordField.setBounds(
                GameData.centerX - 25,
                this.oldPasswordField.posY + this.oldPasswordField.height + 10,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
            this.confirmPasswordField.setBounds(
                GameData.centerX - 25,
                this.newPasswordField.posY + this.newPasswordField.height + 10,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
        } catch (Exception e) {
            Debug.log(e.toString());
        }
    }

    public final void initState() {
        if (this.oldPasswordField.active) {
            this.oldPasswordField.initState();
        }
        if (this.newPasswordField.active) {
            this.newPasswordField.initState();
        }
        if (this.confirmPasswordField.active) {
            this.confirmPasswordField.initState();
        }
    }

    public final String[] getValues() {
        String[] values = new String[3];

        values[0] = this.oldPasswordField.getText().trim();
        values[1] = this.newPasswordField.getText().trim();
        values[2] = this.confirmPasswordField.getText().trim();
        return values;
    }

    @Override
    protected final void renderOverlay(final Graphics g) {
        // Draw fill
        g.setColor(colors[4]);
        g.fillRoundRect(x + padX, y + padX + headerHeight + 1,
            width - 2 * padX, height - 2 * padY - headerHeight, 8, 8);

        // Draw border
        g.setColor(colors[0]);
        g.drawRoundRect(x + padX, y + padX + headerHeight + 1,
            width - 2 * padX, height - 2 * padY - headerHeight, 8, 8);

        Farm.FontRenderer.draw(g, "Mật khẩu cũ",
            this.oldPasswordField.posX - 5,
            (this.oldPasswordField.posY + 5), 2);
        this.oldPasswordField.paint(g);

        Farm.FontRenderer.draw(g, "Mật khẩu mới",
            this.newPasswordField.posX - 5,
            (this.newPasswordField.posY + 5), 2);
        this.newPasswordField.paint(g);

        Farm.FontRenderer.draw(g, "Nhập lại",
            (this.confirmPasswordField.posX - 5),
            this.confirmPasswordField.posY + 5, 2);
        this.confirmPasswordField.paint(g);
    }

    public final void handleKey(int keyCode, int action) {
        if (this.oldPasswordField.active) {
            this.oldPasswordField.handleKey(keyCode, action);
        }
        if (this.newPasswordField.active) {
            this.newPasswordField.handleKey(keyCode, action);
        }
        if (this.confirmPasswordField.active) {
            this.confirmPasswordField.handleKey(keyCode, action);
        }

        switch (keyCode) {
            case 12:
                this.oldPasswordField.active = false;
                this.newPasswordField.active = false;
                this.confirmPasswordField.active = false;

                if (this.cursor == 0) {
                    this.cursor = 3;
                }

                this.cursor = (this.cursor - 1) % 3;

                if (this.cursor == 0) {
                    this.oldPasswordField.reset();
                }
                if (this.cursor == 1) {
                    this.newPasswordField.reset();
                }
                if (this.cursor == 2) {
                    this.confirmPasswordField.reset();
                }
                break;

            case 13:
                this.oldPasswordField.active = false;
                this.newPasswordField.active = false;
                this.confirmPasswordField.active = false;
                this.cursor = (this.cursor + 1) % 3;

                if (this.cursor == 0) {
                    this.oldPasswordField.reset();
                }
                if (this.cursor == 1) {
                    this.newPasswordField.reset();
                }
                if (this.cursor == 2) {
                    this.confirmPasswordField.reset();
                }
                break;
        }
    }
}
