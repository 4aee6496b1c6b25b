/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.vcard;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;

/** A vCard (XEP-0054) with nickname and photo. */
public class VCard {
    public static final String XMLNS = "vcard-temp";

    /**
     * Only NICKNAME and PHOTO are kept, and fromElement drops every other field, while jaxmpp's
     * VCard also holds names, emails, addresses and more.
     */
    private String nickName;
    private String photoType;
    private String photoVal;

    public VCard() {
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoVal() {
        return photoVal;
    }

    public void setPhotoVal(String photoVal) {
        this.photoVal = photoVal;
    }

    public Element makeElement() {
        Element vcard = new DefaultElement("vCard", null, XMLNS);
        if (nickName != null) {
            vcard.addChild(new DefaultElement("NICKNAME", nickName, null));
        }
        if (photoType != null || photoVal != null) {
            Element photo = vcard.addChild(new DefaultElement("PHOTO"));
            if (photoType != null) {
                photo.addChild(new DefaultElement("TYPE", photoType, null));
            }
            if (photoVal != null) {
                photo.addChild(new DefaultElement("BINVAL", photoVal, null));
            }
        }
        return vcard;
    }

    public static VCard fromElement(Element vcard) {
        VCard card = new VCard();
        Element nick = vcard.getFirstChild("NICKNAME");
        if (nick != null) {
            card.nickName = nick.getValue();
        }
        Element photo = vcard.getFirstChild("PHOTO");
        if (photo != null) {
            Element type = photo.getFirstChild("TYPE");
            Element val = photo.getFirstChild("BINVAL");
            card.photoType = type == null ? null : type.getValue();
            card.photoVal = val == null ? null : val.getValue();
        }
        return card;
    }
}
