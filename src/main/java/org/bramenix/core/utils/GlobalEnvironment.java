package org.bramenix.core.utils;

import java.util.Map;

/**
 * 提供全环境访问本地数据接口
 */
public interface GlobalEnvironment {

    /**
     * 获取环境属性集合
     *
     * @return Map
     */
    Map<String, Object> getProperties();

    /**
     * 获取指定key环境属性值
     *
     * @param key 查询的环境key值
     * @return 环境值, 如果找不到返回null
     */
    Object getProperty(String key);

    /**
     * 通过key获取指定环境值属性
     *
     * @param key 查询的环境key值
     * @param def 如果{@code key}比配失败的预设返回值
     * @return 环境值, 如果找不到返回{@code def}
     */
    Object getProperty(String key, Object def);

    /**
     * 设置指定的属性值,如果已经存在重复替换
     *
     * @param key   属性key值
     * @param value 属性值
     */
    void setProperty(String key, Object value);


    /**
     * 删除指定环境属性值
     *
     * @param key 要删除的key值
     * @return 成功返回环境值, 否则为null
     */
    Object clearProperty(String key);

    /**
     * 清空环境属性
     */
    void clearProperties();

}
