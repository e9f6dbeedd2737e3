// Stand-in for the UC game SDK: thrown when a call has no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
