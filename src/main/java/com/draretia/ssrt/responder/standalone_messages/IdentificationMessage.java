/*
 * Holds the emitter category and callsign of one identification message, set in code or read from
 * XML attributes. Each getResponse call encodes them with the inherited ICAO address and
 * capability.
 */
package com.draretia.ssrt.responder.standalone_messages;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.responder.StandaloneMessage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One identification message: emitter category and callsign.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationMessage extends StandaloneMessage {
    @XmlAttribute
    private EEmitterCategory emitterCategory = EEmitterCategory.NO_INFORMATION;
    /**
     * The default is eight underscores, the same length as the callsigns the tests set, such as
     * KLM1023_ with its trailing underscore.
     */
    @XmlAttribute
    private String callsign = "________";

    public EEmitterCategory getEmitterCategory() {
        return emitterCategory;
    }

    public void setEmitterCategory(EEmitterCategory emitterCategory) {
        this.emitterCategory = emitterCategory;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    @Override
    public AdsbMessage getResponse() {
        return AdsbMessage.identification(icao, capability, emitterCategory, callsign);
    }

    @Override
    public EMessageType getMessageType() {
        return EMessageType.IDENTIFICATION;
    }
}
