// Stand-in for the UC game SDK: the base of the app's event receiver.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
