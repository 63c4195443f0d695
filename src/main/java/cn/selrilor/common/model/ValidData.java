/*
 * Declares object2String, which renders an object's data as a single string.
 */
package cn.selrilor.common.model;

public interface ValidData {

    /**
     * 判断数据是否有效，如果数据可能被改变，请每次重新根据数据值返回
     */
    public String object2String();

}
