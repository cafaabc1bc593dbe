package be.allavik.location.service.sunrise;

import be.allavik.connection.ConnectionFactory;
import be.allavik.location.business.sunrise.SunMoonData;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads sunrise and sunset from the MET sunrise 2.0 XML (the "time" attribute of the "sunrise"
 * and "sunset" elements).
 */
public class YRSunriseService {

    private ConnectionFactory connectionFactory;

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Never returns null; a time the answer does not hold (no answer, or no sunrise or sunset
     * that day) is null.
     */
    public SunMoonData retrieveSunMoonData() {
        Calendar sunrise = null;
        Calendar sunset = null;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(connectionFactory.getData());
            sunrise = getTime(document, "sunrise");
            sunset = getTime(document, "sunset");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SunMoonData(sunrise, sunset);
    }

    private Calendar getTime(Document document, String elementName) {
        Element element = (Element) document.getElementsByTagName(elementName).item(0);
        return element == null ? null : YRSunrise30Service.toCalendar(element.getAttribute("time"));
    }
}
