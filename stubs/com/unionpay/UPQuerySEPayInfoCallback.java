// Stand-in for UnionPay's plugin (no registry serves it): the answer to a secure-element payment query.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {

	void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

	void onError(String seName, String seType, String errorCode, String errorDesc);

}
