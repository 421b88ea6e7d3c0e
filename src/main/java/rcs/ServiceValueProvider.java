/*
 * Declares one method that maps a string key to a string value, for implementers to supply.
 */
package rcs;

public interface ServiceValueProvider {
    /**
     * 根据配置key获取value
     */
    String getValueFormService(String key);

}
