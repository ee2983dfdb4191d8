// Stand-in for chihane.jdaddressselector.model.Province (JDAddressSelector, not served here):
// a province row offered by the address selector.
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
