/*
 * Carries the outcome of one algorithm task between processes: an identity, an api number, a
 * result state, a reason code and a reason text. The same five fields travel either as a Parcel,
 * through CREATOR, writeToParcel and updateFromParcel, or as a Bundle, through toBundle and
 * fromBundle. Each route must keep its field order or its keys in step on both sides. A new token
 * starts at RESULT_NONE and is filled in later by setResult, setReasonCode and setReason.
 * hasResult and the isResult checks read that state back.
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class AlgorithmToken implements Parcelable {

    /**
     * Rebuilds tokens on the receiving side through the Parcel constructor, which reads the fields
     * in the order writeToParcel wrote them.
     */
    public static final Creator<AlgorithmToken> CREATOR = new Creator<AlgorithmToken>() {
        @Override
        public AlgorithmToken createFromParcel(Parcel source) {
            return new AlgorithmToken(source);
        }

        @Override
        public AlgorithmToken[] newArray(int size) {
            return new AlgorithmToken[size];
        }
    };


    /**
     * Keys shared by toBundle and fromBundle. Renaming one breaks tokens exchanged with code that
     * still uses the old key.
     */
    private static final String KEY_API = "api";
    private static final String KEY_IDENTITY = "id";
    private static final String KEY_REASON = "reason";
    private static final String KEY_REASON_CODE = "reason.code";
    private static final String KEY_RESULT = "result";

    /**
     * 结果未知
     */
    public static final int RESULT_NONE = 0;
    /**
     * 任务成功
     */
    public static final int RESULT_SUCCEEDED = 1;
    /**
     * 任务失败
     */
    public static final int RESULT_FAILED = -1;
    /**
     * 任务取消
     */
    public static final int RESULT_CANCELED = -2;


    /**
     * Reason codes are separate from the result values. The server code is 0, which is also what
     * fromBundle yields when no reason code was stored.
     */
    public static final int REASON_CODE_CLIENT_EXCEPTION = -1;

    public static final int REASON_CODE_DEAD_OBJECT = -2;

    public static final int REASON_CODE_LOAD_ALGORITHM_FAIL = -3;
    public static final int REASON_CODE_SIGNATURE_MISMATCH = -4;
    public static final int REASON_CODE_SERVER_EXCEPTION = 0;

    /**
     * Missing keys fall back to defaults. Identity becomes -1, while api, result and reason code
     * become 0, so the result reads as RESULT_NONE, and reason becomes null. A null bundle makes
     * the first read throw.
     */
    public static AlgorithmToken fromBundle(Bundle bundle) {
        long id = bundle.getLong(KEY_IDENTITY, -1);

        AlgorithmToken token = new AlgorithmToken(id);
        token.api = bundle.getInt(KEY_API);
        token.setResult(bundle.getInt(KEY_RESULT));
        token.setReasonCode(bundle.getInt(KEY_REASON_CODE));
        token.setReason(bundle.getString(KEY_REASON));
        return token;
    }

    /**
     * Defaults to 1 for tokens built locally. It is written and read with the other fields but
     * left out of equals and hashCode.
     */
    public int api = 1;
    private long identity;
    private int result;
    private int reasonCode;
    private String reason;

    /**
     * Uses the current wall-clock time in milliseconds as the identity.
     */
    public AlgorithmToken() {
        this(System.currentTimeMillis());
    }

    public AlgorithmToken(long identity) {
        this.identity = identity;
        this.result = RESULT_NONE;
        this.reason = null;
    }

    /**
     * Every field, identity included, comes from the parcel; the result set here is overwritten by
     * updateFromParcel.
     */
    public AlgorithmToken(Parcel in) {

        this.result = RESULT_NONE;
        updateFromParcel(in);
    }

    /**
     * Field order must match writeToParcel exactly: api, identity, result, reasonCode, reason.
     */
    private void updateFromParcel(Parcel in) {
        this.api = in.readInt();
        this.identity = in.readLong();
        this.result = in.readInt();
        this.reasonCode = in.readInt();
        this.reason = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlgorithmToken that = (AlgorithmToken) o;

        if (identity != that.identity) return false;
        if (result != that.result) return false;
        if (reasonCode != that.reasonCode) return false;
        return TextUtils.equals(reason, that.reason);
    }

    public long getIdentity() {
        return identity;
    }

    public String getReason() {
        return reason;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public int getResult() {
        return result;
    }

    public boolean hasResult() {
        return result != RESULT_NONE;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit identity into an int by XOR of its two halves, then mixes in the other
        // fields with 31. For example, identity 0x100000002 gives 0x100000003, which casts to 3.
        // It covers the same fields as equals, so equal tokens hash alike.
        int result1 = (int) (identity ^ (identity >>> 32));
        result1 = 31 * result1 + result;
        result1 = 31 * result1 + reasonCode;
        result1 = 31 * result1 + (reason != null ? reason.hashCode() : 0);
        return result1;
    }

    public boolean isResultCanceled() {
        return result == RESULT_CANCELED;
    }

    public boolean isResultFailed() {
        return result == RESULT_FAILED;
    }

    public boolean isResultSuccess() {
        return result == RESULT_SUCCEEDED;
    }

    /**
     * Overwrites all five fields of this token in place from the parcel.
     */
    public void readFromParcel(Parcel in) {
        updateFromParcel(in);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Uses the key layout that fromBundle reads back. A null reason is stored as a null string
     * entry and reads back as null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_API, api);
        bundle.putLong(KEY_IDENTITY, identity);
        bundle.putInt(KEY_RESULT, result);
        bundle.putInt(KEY_REASON_CODE, reasonCode);
        bundle.putString(KEY_REASON, reason);
        return bundle;
    }

    @Override
    public String toString() {
        // api is not included in the text.
        return "AlgorithmToken{" +
                "identity=" + identity +
                ", result=" + result +
                ", reasonCode=" + reasonCode +
                ", reason='" + reason + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that updateFromParcel reads.
        dest.writeInt(this.api);
        dest.writeLong(this.identity);
        dest.writeInt(this.result);
        dest.writeInt(this.reasonCode);
        dest.writeString(this.reason);
    }
}
