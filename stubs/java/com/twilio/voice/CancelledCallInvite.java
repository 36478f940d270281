/*
 * Stand-in for Twilio's Voice SDK cancelled call invite.
 */
package com.twilio.voice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the cancelled call's sid, which Voice.handleMessage supplies from the pushed data and
 * the parcel carries as its single string.
 */
public class CancelledCallInvite implements Parcelable {

    private final String callSid;

    CancelledCallInvite(String callSid) {
        this.callSid = callSid;
    }

    public String getCallSid() {
        return callSid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
    }

    public static final Creator<CancelledCallInvite> CREATOR = new Creator<CancelledCallInvite>() {
        @Override
        public CancelledCallInvite createFromParcel(Parcel in) {
            return new CancelledCallInvite(in.readString());
        }

        @Override
        public CancelledCallInvite[] newArray(int size) {
            return new CancelledCallInvite[size];
        }
    };
}
