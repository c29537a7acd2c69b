package com.draretia.ssrt.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Convenience class for object serialization and deserialization using Java
 * Architecture for XML Binding (JAXB)
 *
 * @param <T> data generic type
 */
public class SimpleJaxbSerializer<T>
{

    private JAXBContext contextObj;
    /**
     * One Unmarshaller and one Marshaller are reused for every call, and JAXB does not make them
     * thread-safe. errorMessage is shared too, so one instance must not be used by several threads
     * at once.
     */
    private Unmarshaller unmarshaller;
    private Marshaller marshaller;
    /**
     * Text of the last validation event. It is not cleared between calls.
     */
    private String errorMessage;

    /**
     * Creates new JaxbSerializer with formatted output.
     *
     * @param xsdPath XSD to validate file against. If null, no validation is
     * performed
     * @param context classes that will be serialized / deserialized
     */
    public SimpleJaxbSerializer(String xsdPath, Class... context)
    {
        this(xsdPath, true, context);
    }

    /**
     * Creates new JaxbSerializer with formatted output and without validation.
     *
     * @param context classes that will be serialized / deserialized
     */
    public SimpleJaxbSerializer(Class... context)
    {
        this(null, true, context);
    }
    
    /**
     * Creates new JaxbSerializer for object of type T
     *
     * @param xsdPath XSD to validate file against. If null, no validation is
     * performed
     * @param isFormattedOutput If set to true, generated output is prettified
     * @param context classes that will be serialized / deserialized
     */
    public SimpleJaxbSerializer(String xsdPath, boolean isFormattedOutput, Class... context)
    {
        try
        {
            // Failures here are logged and thrown on with their cause, so no serializer is left
            // with null fields.
            contextObj = JAXBContext.newInstance(context);
                     
            Schema schema = null;
            if (xsdPath != null)
            {
                SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                // xsdPath is looked up as a class path resource, not as a file system path.
                schema = schemaFactory.newSchema(SimpleJaxbSerializer.class.getClassLoader().getResource(xsdPath));
            }
            
            unmarshaller = contextObj.createUnmarshaller();
            // A null schema turns validation off.
            unmarshaller.setSchema(schema);
            // Both directions share this handler, so errorMessage reflects whichever of them
            // reported last.
            unmarshaller.setEventHandler(this::handleEvent);
            
            marshaller = contextObj.createMarshaller();
            marshaller.setSchema(schema);
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, isFormattedOutput);
            marshaller.setEventHandler(this::handleEvent);
            
        } catch (JAXBException | SAXException ex)
        {
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Enables or disables formatted output
     * 
     * @param value if value is true formatted output will be enabled, otherwise will be disabled
     */
    public void setFormatOutput(boolean value)
    {   
        try
        {
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, value);
        } catch (PropertyException ex)
        {
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Deserialize input reader
     *
     * @param input input reader containing data.
     * @return deserialized object of type T
     * @throws com.draretia.ssrt.utils.SimpleJaxbSerializer.XmlFormatException
     */
    public T deserialize(Reader input) throws XmlFormatException
    {
        if (input == null)
        {
            throw new IllegalArgumentException("parameters can't be null!");
        }
        try
        {
            // The cast to T is unchecked, so a wrong root type only fails where the caller assigns
            // the result.
            return (T) unmarshaller.unmarshal(input);

        } catch (UnmarshalException ex)
        {
            // The message comes from handleEvent. If no event was reported for this call, it may
            // be null or left over from an earlier call.
            throw new XmlFormatException(errorMessage);
        } catch (JAXBException ex)
        {
            // Other JAXB failures are thrown on too, with their own message.
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
            throw new XmlFormatException(ex.toString());
        }
    }

    /**
     * Deserialize input stream
     *
     * @param input input stream containing data.
     * @return deserialized object of type T
     * @throws
     * com.draretia.ssrt.utils.SimpleJaxbSerializer.XmlFormatException
     */
    public T deserialize(InputStream input) throws XmlFormatException
    {
        if (input == null)
        {
            throw new IllegalArgumentException("parameters can't be null!");
        }
        try
        {
            return (T) unmarshaller.unmarshal(input);
        } catch (UnmarshalException ex)
        {
            throw new XmlFormatException(errorMessage);
        } catch (JAXBException ex)
        {
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
            throw new XmlFormatException(ex.toString());
        }
    }

    /**
     * Serializes object
     *
     * @param output writer to store data in
     * @param root root object to serialize
     * @throws
     * com.draretia.ssrt.utils.SimpleJaxbSerializer.XmlFormatException
     */
    public void serialize(Writer output, T root) throws XmlFormatException
    {
        if (output == null || root == null)
        {
            throw new IllegalArgumentException("parameters can't be null!");
        }
        try
        {
            marshaller.marshal(root, output);
        } catch (MarshalException ex)
        {
            throw new XmlFormatException(errorMessage);
        } catch (JAXBException ex)
        {
            // Other failures are thrown on too, so the caller learns that nothing, or only part,
            // was written.
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
            throw new XmlFormatException(ex.toString());
        }
    }

    /**
     * Serializes object
     *
     * @param output output stream to store data in
     * @param root root object to serialize
     * @throws
     * com.draretia.ssrt.utils.SimpleJaxbSerializer.XmlFormatException
     */
    public void serialize(OutputStream output, T root) throws XmlFormatException
    {
        if (output == null || root == null)
        {
            throw new IllegalArgumentException("parameters can't be null!");
        }
        try
        {
            marshaller.marshal(root, output);
        } catch (MarshalException ex)
        {
            throw new XmlFormatException(errorMessage);
        } catch (JAXBException ex)
        {
            Logger.getLogger(SimpleJaxbSerializer.class.getName()).log(Level.SEVERE, null, ex);
            throw new XmlFormatException(ex.toString());
        }
    }

    /**
     * Returning false tells JAXB to stop at the first event. The callers then see this as
     * UnmarshalException or MarshalException.
     */
    private boolean handleEvent(ValidationEvent event)
    {
        errorMessage = event.getMessage() + "\n";
        // The locator reports -1 for a line or column it does not know.
        errorMessage += String.format("At Line: %d, Column: %d",
                event.getLocator().getLineNumber(),
                event.getLocator().getColumnNumber());
        return false;
    }

    /**
     * Thrown if xml parsing error occurs, or if JAXB fails in any other way.
     */
    public static class XmlFormatException extends Exception
    {

        public XmlFormatException(String msg)
        {
            super(msg);
        }
    }
}
