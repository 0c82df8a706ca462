/*
 * Plain holder for one entry's id, name, link and image address. Note the constructor takes them
 * in id, name, URL, image order.
 */
package isdo.cashlessatm.cuelink;

public class URLList {

    private String name, url,Id,Image;

    public URLList(String ID, String NAME, String URL,String image) {

        this.name = NAME;
        this.url = URL;
        this.Id = ID;
        this.Image = image;
    }
    public String getName() {
        return name;
    }
    public String getUrl(){
        return url;
    }
    public String getId(){
        return Id;
    }
    public String getImage(){
        return Image;
    }
}
