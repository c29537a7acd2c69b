package com.draretia.ssrt.responder;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A one-off message sent at sendTime. It has its own static output, separate from Responder's, so
 * both must be set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class StandaloneMessage implements Comparable<StandaloneMessage> {
    @XmlTransient
    private static IResponderOutput output;
    @XmlAttribute
    protected int icao = 0;
    @XmlAttribute
    protected int capability = 5;
    @XmlAttribute
    protected long sendTime = 0;
    
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
    
    public int getCapability() {
        return capability;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }
    
    public int getIcao() {
        return icao;
    }

    public void setIcao(int icao) {
        this.icao = icao;
    }
    
    public static IResponderOutput getOutput() {
        return output;
    }

    public static void setOutput(IResponderOutput aOutput) {
        output = aOutput;
    }
    
    public void sendResponse(long simulationTime) {
        if (output != null) {
            // There is no aircraft position, so the source coordinates are NaN.
            output.sendResponse(new Response(getResponse(), simulationTime, Double.NaN, Double.NaN, Double.NaN));
        }
    }
    
    /**
     * Sorts in descending sendTime, latest first. For example, 10 comes before 5.
     */
    @Override
    public int compareTo(StandaloneMessage o) {
        if(o.getSendTime() > this.sendTime) {
            return 1;
        } else if(o.getSendTime() < this.sendTime) {
            return -1;
        } else {
            return 0;
        }
    }

    public abstract AdsbMessage getResponse();

    public abstract EMessageType getMessageType();
    
}
