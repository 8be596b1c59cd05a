// Stand-in for Vuforia's ImageTarget (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources. A cloud target has
// its cloud id as name and unique id; a user-defined target has the name it was built with and
// no cloud id (empty). Each target gets the next id.
package com.vuforia;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageTarget extends Trackable {

    private static final Type TYPE = new Type("ImageTarget");
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mId = sNextId.getAndIncrement();
    private final String mName;
    private final String mUniqueTargetId;
    private final Vec3F mSize;

    ImageTarget(String name, String uniqueTargetId, Vec3F size) {
        mName = name;
        mUniqueTargetId = uniqueTargetId;
        mSize = size;
    }

    public Type getType() {
        return TYPE;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUniqueTargetId() {
        return mUniqueTargetId;
    }

    public Vec3F getSize() {
        return mSize;
    }
}
