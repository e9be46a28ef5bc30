/*
 * SAX handler that turns the status feed into LineStatus lists and stores them in a
 * TransitStatusModel, which must be set with setStatusModel before parsing. Each line element
 * starts a LineStatus that its status, text and name children fill, and closing the line adds it
 * to the current list. Closing a subway, bus, BT or MetroNorth element hands that list to the
 * model under the matching category.
 */
package com.fendara.mta;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TransitHandler extends DefaultHandler {
  private LineStatus _currentStatus;
  private StringBuilder _currentBuilder;
  private TransitStatusModel _model;
  private List<LineStatus> _statuses;

  public void setStatusModel(TransitStatusModel model) {
    _model = model;
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    // Text can arrive in several chunks, so it is appended until the element ends.
    _currentBuilder.append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    // Nothing is recorded until the first line element has opened, so a category that ends before
    // any line is ignored.
    if (_currentStatus != null) {
      if (localName.equalsIgnoreCase("status")) {
        _currentStatus.setStatus(_currentBuilder.toString());
      } else if (localName.equalsIgnoreCase("text")) {
        _currentStatus.setText(StatusTextProcessor.process(_currentBuilder.toString()));
      } else if (localName.equalsIgnoreCase("name")) {
        _currentStatus.setLine(_currentBuilder.toString());
      } else if (localName.equalsIgnoreCase("line")) {
        _statuses.add(_currentStatus);
      } else if (localName.equalsIgnoreCase("subway")) {
        _model.setSubwayStatus(_statuses);
        // A new list is started, rather than clearing this one, because this one has just been
        // passed to the model.
        _statuses = new ArrayList<LineStatus>();
      } else if (localName.equalsIgnoreCase("bus")) {
        _model.setBusStatus(_statuses);
        _statuses = new ArrayList<LineStatus>();
      } else if (localName.equalsIgnoreCase("BT")) {
        _model.setBridgeAndTunnelStatus(_statuses);
        _statuses = new ArrayList<LineStatus>();
      } else if (localName.equalsIgnoreCase("MetroNorth")) {
        _model.setRailsStatus(_statuses);
        _statuses = new ArrayList<LineStatus>();
      }
    }
    // Clearing here and at each start limits the builder to the text of the element just closed.
    _currentBuilder.setLength(0);
  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    _statuses = new ArrayList<LineStatus>();
    _currentBuilder = new StringBuilder();
    // Each parse starts from an empty model.
    _model.clear();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qName, attributes);
    _currentBuilder.setLength(0);
    if (localName.equalsIgnoreCase("line")) {
      _currentStatus = new LineStatus();
    }
  }
}
