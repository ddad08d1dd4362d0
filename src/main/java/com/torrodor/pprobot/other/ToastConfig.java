package com.torrodor.pprobot.other;

import com.hjq.toast.style.BlackToastStyle;

/**
 *    desc   : 吐司样式（黑底白字，居中显示）
 */
public final class ToastConfig extends BlackToastStyle {
}
