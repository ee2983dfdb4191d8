// Stand-in for chihane.jdaddressselector.model.City (JDAddressSelector, not served here):
// a city row offered by the address selector.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public int province_id;
    public String name;
}
