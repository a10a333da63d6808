/*
 * Holds one boolean switch, false until setEnabled is called.
 */
package app.core;

/***
 * 类描述：设置及获取开关标志
**/
public class EnabledFlag {
    private boolean enable;

    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnabled() {
        return enable;
    }

}
