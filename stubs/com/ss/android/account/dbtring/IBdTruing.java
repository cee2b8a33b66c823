// Stands in for the account SDK's IBdTruing: the captcha hook of the account config (the app gives none).
package com.ss.android.account.dbtring;

public interface IBdTruing {
}
