// Stand-in for chihane.jdaddressselector.model.County (JDAddressSelector, not served here):
// a county row offered by the address selector.
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public int city_id;
    public String name;
}
