/*
 * Generic list helpers typed by element T and result TResult. isEmpty and join catch exceptions
 * and fall back to false or "", while map rethrows whatever the loop or func throws.
 */
package com.music.shared.lists;

import com.music.shared.delegates.Func1;

import java.util.ArrayList;
import java.util.List;

public class Utils<T,TResult> {
    public boolean isEmpty(List<T> list)
    {
        if(list == null)
            return true;

        try {
            if (list.size() == 0)
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends each element's string form followed by the delimiter, then passes the result to
     * trimTrailing with that delimiter. For example, [a, b] with "," builds "a,b,". A null or
     * empty list gives "".
     */
    public String join(List<T> list, String delimeter)
    {
        try {
            StringBuilder builder = new StringBuilder();

            if (list == null || list.size() == 0)
                return "";

            for (T s : list) {
                builder.append(s + delimeter);
            }

            return com.music.shared.auxilliary.Utils.trimTrailing(builder.toString(), delimeter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Calls func once per element in list order and collects the results into a new ArrayList. A
     * null list makes the loop throw NullPointerException.
     */
    public List<TResult> map(List<T> list, Func1<T,TResult> func)
    {
        try {
            ArrayList<TResult> ts = new ArrayList<TResult>();

            for(T t : list) {
                ts.add(func.call(t));
            }

            return ts;
        }
        catch (Exception exc)
        {
            throw exc;
        }
    }
}
