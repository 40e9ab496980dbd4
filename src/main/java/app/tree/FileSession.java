/*
 * Bundles a ParcelFileDescriptor, a position and an Integer-to-Long offsets map as public fields,
 * plus a Node type holding a child list.
 */
package app.tree;

import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileSession {
        public ParcelFileDescriptor descriptor;
        public final Map<Integer, Long> offsets = new androidx.collection.ArrayMap<>();
        public long position;

    public static class Marker{}

    public static class Node {
        public List<Node> children = new ArrayList<>();
    }
}
