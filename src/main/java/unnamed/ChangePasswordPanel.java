/*
 * Builds a password-change form over a paged text box: three inputs for the old password, the new
 * one and its confirmation, stacked top to bottom with only one focused at a time. The cursor
 * field holds which one has focus. tick and handleKey pass work only to the focused input, and
 * keys 12 and 13 then move focus up or down with wrap-around. getValues returns the three trimmed
 * texts in that same order. reset nulls the inputs, so no other method may run after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChangePasswordPanel extends PagedTextBox {
    /**
     * Index of the focused input (0 old, 1 new, 2 confirm); handleKey keeps it in step with the
     * focused flags.
     */
    private int cursor = 0;

    private TextInput oldPasswordField;

    private TextInput newPasswordField;

    private TextInput confirmPasswordField;

    /**
     * Drops the three inputs; tick, handleKey, getValues and renderOverlay would then dereference
     * null, so call this only when the panel is discarded.
     */
    public final void reset() {
        this.oldPasswordField = null;
        this.newPasswordField = null;
        this.confirmPasswordField = null;
    }

    public ChangePasswordPanel(String text) {
        super(GameData.detailLeft - 10, GameData.detailSubTop, 220, 171);
        try {
            // All three inputs get the same initial text and the same two settings.
            this.oldPasswordField = new TextInput(text, 20, 2);
            this.newPasswordField = new TextInput(text, 20, 2);
            this.confirmPasswordField = new TextInput(text, 20, 2);

            this.items.addElement("Đổi mật khẩu");
            // Focus starts on the old-password input, which matches cursor 0.
            this.oldPasswordField.focused = true;
            this.newPasswordField.focused = false;
            this.confirmPasswordField.focused = false;

            this.oldPasswordField.setBounds(
                GameData.centerX - 25,
                this.textY,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
            // Each input is placed 10 px below the bottom of the previous one, so with a height of
            // 25 the inputs sit at textY, textY+35 and textY+70.
            this.newPasswordField.setBounds(
                GameData.centerX - 25,
                this.oldPasswordField.y + this.oldPasswordField.height + 10,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
            this.confirmPasswordField.setBounds(
                GameData.centerX - 25,
                this.newPasswordField.y + this.newPasswordField.height + 10,
                125,
                25,
                11154176,
                GameData.screenWidth,
                GameData.screenHeight
            );
        } catch (Exception e) {
            // A failure here is only logged; inputs not yet built stay null and later calls on
            // them will throw.
            Debug.log(e.toString());
        }
    }

    /**
     * Only the focused input advances, so inputs without focus stay frozen.
     */
    public final void tick() {
        if (this.oldPasswordField.focused) {
            this.oldPasswordField.tick();
        }
        if (this.newPasswordField.focused) {
            this.newPasswordField.tick();
        }
        if (this.confirmPasswordField.focused) {
            this.confirmPasswordField.tick();
        }
    }

    /**
     * Order matches the inputs: old, new, confirmation; surrounding spaces are removed.
     */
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
        g.fillRoundRect(x + margin, y + margin + headerHeight + 1,
            width - 2 * margin, height - 2 * padding - headerHeight, 8, 8);

        // Draw border
        g.setColor(colors[0]);
        g.drawRoundRect(x + margin, y + margin + headerHeight + 1,
            width - 2 * margin, height - 2 * padding - headerHeight, 8, 8);

        // Each label is drawn 5 px left of its input and 5 px lower, so moving an input moves its
        // label too.
        Farm.fontA.drawString(g, "Mật khẩu cũ",
            this.oldPasswordField.x - 5,
            (this.oldPasswordField.y + 5), 2);
        this.oldPasswordField.paint(g);

        Farm.fontA.drawString(g, "Mật khẩu mới",
            this.newPasswordField.x - 5,
            (this.newPasswordField.y + 5), 2);
        this.newPasswordField.paint(g);

        Farm.fontA.drawString(g, "Nhập lại",
            (this.confirmPasswordField.x - 5),
            this.confirmPasswordField.y + 5, 2);
        this.confirmPasswordField.paint(g);
    }

    /**
     * The key first reaches the focused input, then drives navigation, so keys 12 and 13 reach the
     * input before focus moves.
     */
    public final void handleKey(int keyCode, int action) {
        if (this.oldPasswordField.focused) {
            this.oldPasswordField.handleKey(keyCode, action);
        }
        if (this.newPasswordField.focused) {
            this.newPasswordField.handleKey(keyCode, action);
        }
        if (this.confirmPasswordField.focused) {
            this.confirmPasswordField.handleKey(keyCode, action);
        }

        switch (keyCode) {
            case 12:
                // Clears every flag so that exactly one input is focused after the move.
                this.oldPasswordField.focused = false;
                this.newPasswordField.focused = false;
                this.confirmPasswordField.focused = false;

                // Moving up from 0 first sets cursor to 3 so the subtraction wraps: 0 becomes 2,
                // and 2 becomes 1.
                if (this.cursor == 0) {
                    this.cursor = 3;
                }

                this.cursor = (this.cursor - 1) % 3;

                if (this.cursor == 0) {
                    this.oldPasswordField.focus();
                }
                if (this.cursor == 1) {
                    this.newPasswordField.focus();
                }
                if (this.cursor == 2) {
                    this.confirmPasswordField.focus();
                }
                break;

            case 13:
                this.oldPasswordField.focused = false;
                this.newPasswordField.focused = false;
                this.confirmPasswordField.focused = false;
                // Moving down wraps at 3: 2 becomes 0.
                this.cursor = (this.cursor + 1) % 3;

                if (this.cursor == 0) {
                    this.oldPasswordField.focus();
                }
                if (this.cursor == 1) {
                    this.newPasswordField.focus();
                }
                if (this.cursor == 2) {
                    this.confirmPasswordField.focus();
                }
                break;
        }
    }
}
