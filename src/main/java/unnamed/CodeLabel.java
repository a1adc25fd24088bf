/*
 * Holds an integer code paired with a display label; the constructor's menu argument is not
 * stored.
 */
package unnamed;

public class CodeLabel {

    private int code;
    private String label;

    public CodeLabel(ChoiceMenu menuContainer, int code, String label) {
        this.code = code; 
        this.label = label;
    }

    public CodeLabel() {
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
