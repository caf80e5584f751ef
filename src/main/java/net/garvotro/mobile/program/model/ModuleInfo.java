package net.garvotro.mobile.program.model;

/**
 * How a module row is drawn: type name, icon and action button title.
 */
public class ModuleInfo {

    private String typeName;
    /** Drawable resource id; 0 means no icon. */
    private int iconRes;
    private String buttonTitle;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }
}
