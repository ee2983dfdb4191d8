// Stand-in for chihane.jdaddressselector.model.Street (JDAddressSelector, not served here):
// a street row offered by the address selector.
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public int county_id;
    public String name;
}
