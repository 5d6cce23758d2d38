/*
 * A single process-wide static flag; it starts at 0 until something sets it.
 */
package com.solnezo.MobelWlan;

/**
 * 登录状态标志：1已登录，0二维码验证成功，-1登录失败
 */
public class compile {
	public static int islogin;
}
