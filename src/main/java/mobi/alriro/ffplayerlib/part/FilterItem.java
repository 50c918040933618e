/*
 * Serializable pair of a GPU filter type and a time value, both held as public mutable fields.
 */
package mobi.alriro.ffplayerlib.part;

import java.io.Serializable;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterItem  implements Serializable{
    public GPUFilterType filterType;
    public long time;
    public FilterItem(GPUFilterType filterType,long time){
        this.filterType=filterType;
        this.time=time;
    }
}
