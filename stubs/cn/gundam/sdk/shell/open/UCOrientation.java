// Stand-in for the UC game SDK: the screen orientation of its screens.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
