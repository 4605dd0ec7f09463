/*
 * Stub: stands in for the request class of the DataDroid request library
 * (com.foxykeep.datadroid.requestmanager.Request), which no registry serves. Written from its
 * callers: a request type (field a) and a Bundle of parameters (field e_3), Parcelable so that
 * RequestManager can hand it to the request service in an Intent. Two requests are equal when
 * their types and parameters are equal, which the callers rely on to skip a request already
 * pending.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public final class Request implements Parcelable {

    /** The request type; the request service picks its operation by it. */
    public int a;

    /** The request parameters. */
    public Bundle e_3 = new Bundle();

    /** Set by callers that want the result kept for a listener attached later; carried along. */
    public boolean b_4;

    public Request(int requestType) {
        this.a = requestType;
    }

    public int getRequestType() {
        return a;
    }

    public void a(String name, Parcelable value) {
        e_3.putParcelable(name, value);
    }

    public void a(String name, long value) {
        e_3.putLong(name, value);
    }

    public void a(String name, String value) {
        e_3.putString(name, value);
    }

    public void put(String name, Parcelable value) {
        a(name, value);
    }

    public void put(String name, String value) {
        a(name, value);
    }

    public <T extends Parcelable> T getParcelable(String name) {
        return e_3.getParcelable(name);
    }

    public String getString(String name) {
        return e_3.getString(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        if (a != other.a) {
            return false;
        }
        if (!e_3.keySet().equals(other.e_3.keySet())) {
            return false;
        }
        for (String key : e_3.keySet()) {
            if (!Arrays.deepEquals(new Object[] { e_3.get(key) }, new Object[] { other.e_3.get(key) })) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = a;
        Set<String> keys = new TreeSet<String>(e_3.keySet());
        for (String key : keys) {
            hash = 31 * hash + key.hashCode();
            hash = 31 * hash + Arrays.deepHashCode(new Object[] { e_3.get(key) });
        }
        return hash;
    }

    @Override
    public String toString() {
        return "Request[type=" + a + ", params=" + e_3 + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b_4 ? 1 : 0);
        dest.writeBundle(e_3);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            Request request = new Request(in.readInt());
            request.b_4 = in.readInt() != 0;
            request.e_3 = in.readBundle(Request.class.getClassLoader());
            return request;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
