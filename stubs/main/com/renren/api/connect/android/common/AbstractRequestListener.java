/*
 * Stand-in for the Renren Connect SDK's request listener: AsyncRenren reports each call's
 * outcome through exactly one of these methods, on its background thread.
 */
package com.renren.api.connect.android.common;

import com.renren.api.connect.android.exception.RenrenError;

public abstract class AbstractRequestListener<T> {

	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
