package com.draretia.ssrt.simulation;

import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML root of a scenario. Aircraft are read from <Aircrafts><Aircraft>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SimulationScenario")
public class SimulationScenario {
    @XmlElement(name = "Aircraft", required = true)
    @XmlElementWrapper(name = "Aircrafts", required = true)
    private List<Aircraft> aircrafts;

    /**
     * The element name picks the subclass. A new StandaloneMessage subtype must be listed here, or
     * it cannot be read from or written to XML.
     */
    @XmlElements(value = {
        @XmlElement(name =  "AirbornePositionMessage", type = AirbornePositionMessage.class),
        @XmlElement(name = "AirborneVelocityMessage", type = AirborneVelocityMessage.class),
        @XmlElement(name = "IdentificationMessage", type = IdentificationMessage.class)
    })
    @XmlElementWrapper(name = "StandaloneMessages", required = true)
    private List<StandaloneMessage> messages;

    /**
     * For JAXB. Field access bypasses the null-checking setters, so a missing wrapper element
     * leaves that list null.
     */
    private SimulationScenario() {

    }

    /**
     * Both lists are stored as given, not copied. Null is rejected, and an empty list means no
     * entities.
     */
    public SimulationScenario(List<Aircraft> aircrafts, List<StandaloneMessage> messages) {
        this.setAircrafts(aircrafts);
        this.setMessages(messages);
    }

    public final List<Aircraft> getAircrafts() {
        return this.aircrafts;
    }

    public final void setAircrafts(List<Aircraft> aircrafts) {
        if(aircrafts == null) {
            throw new IllegalArgumentException("List must not be null! Use empty list to indicate 0 entities.");
        }

        this.aircrafts = aircrafts;
    }
    
    public final List<StandaloneMessage> getMessages() {
        return messages;
    }

    public final void setMessages(List<StandaloneMessage> messages) {
        if(messages == null) {
            throw new IllegalArgumentException("List must not be null! Use empty list to indicate 0 entities.");
        }

        this.messages = messages;
    }
}
