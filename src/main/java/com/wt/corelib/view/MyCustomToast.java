package com.wt.corelib.view;

/**
 * The same toasts as ToastNew, under the name some screens use.
 */
public class MyCustomToast extends ToastNew {
}
