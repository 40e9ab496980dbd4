/*
 * Orders FileObj items by createTime, latest first, by comparing the time strings as text in
 * reverse; any argument that is not a FileObj throws ClassCastException.
 */
package com.mitezo.uti120_mob.folder;

import com.mitezo.uti120_mob.beans.FileObj;

import java.util.Comparator;

public final class CreateTimeDescComparator implements Comparator
{
    public int compare(Object obj1, Object obj2)
    {
        // 判断obj1和obj2是不是FileObj类型
        if(obj1 instanceof FileObj && obj2 instanceof FileObj) {
            FileObj s1 = (FileObj) obj1;
            FileObj s2 = (FileObj) obj2;

            // 降序，时间最晩的放前边，即位于List集合前端
            return s2.createTime.compareTo(s1.createTime);
        }
        else {
            throw new ClassCastException("不能转换为 FileObj 类型");
        }
    }
}
