// Stands in for the update-check SDK's choice constants.
package com.baidu.kirin;

public class KirinConfig {
    public static final int CONFIRM_UPDATE = 1;
    public static final int LATER_UPDATE = 2;
}
