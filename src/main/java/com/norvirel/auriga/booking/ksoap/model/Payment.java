/*
 * Holds card details, an amount, and a payment's outcome and authorisation code, and converts them
 * to and from kSOAP objects. Parsing copies string properties directly, delegates
 * cardHolderAddress and outcome to the Address and PaymentOutcome translators, and parses amount
 * from its text. Serialising refuses a payment with no outcome, always writes amount, and writes
 * the other properties only when they are non-null.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

public class Payment {

	/**
	 * The card fields are all kept as strings, so leading zeros and separators pass through
	 * unchanged in both directions.
	 */
	private String cardNumber;
	private String expiryDate;
	private String startDate;
	private String issueNumber;
	private String css;
	private Address cardHolderAddress;
	/**
	 * A primitive int, so it reads 0 when unset and is never left out of the serialised element.
	 */
	private int amount;
	private PaymentOutcome outcome;
	private String authCode;
	
	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public Address getCardHolderAddress() {
		return cardHolderAddress;
	}

	public void setCardHolderAddress(Address cardHolderAddress) {
		this.cardHolderAddress = cardHolderAddress;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public PaymentOutcome getOutcome() {
		return outcome;
	}

	public void setOutcome(PaymentOutcome outcome) {
		this.outcome = outcome;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			if (soap == null) {
				return null;
			}
		
			Payment result;
			SoapObject soapObject = (SoapObject) soap;
			result = new Payment();			
			if (soapObject.hasProperty("cardNumber")) {				
				result.setCardNumber(soapObject.getPropertyAsString("cardNumber"));			
			}
			if (soapObject.hasProperty("expiryDate")) {				
				result.setExpiryDate(soapObject.getPropertyAsString("expiryDate"));			
			}
			if (soapObject.hasProperty("startDate")) {				
				result.setStartDate(soapObject.getPropertyAsString("startDate"));			
			}
			if (soapObject.hasProperty("issueNumber")) {				
				result.setIssueNumber(soapObject.getPropertyAsString("issueNumber"));			
			}
			if (soapObject.hasProperty("css")) {				
				result.setCss(soapObject.getPropertyAsString("css"));			
			}
			if (soapObject.hasProperty("cardHolderAddress")) {				
				result.setCardHolderAddress((Address) Address.soapToPOJOTranslator.parse(soapObject.getProperty("cardHolderAddress")));			
			}
			if (soapObject.hasProperty("amount")) {				
				// The Integer(String) constructor parses base-10 text, so "1250" gives 1250. Empty
				// text, a decimal such as "12.50", or a value outside the int range throws
				// NumberFormatException and aborts the parse.
				result.setAmount(new Integer(soapObject.getPropertyAsString("amount")));			
			}
			if (soapObject.hasProperty("outcome")) {				
				// Any outcome name other than DECLINED or ACCEPTED makes PaymentOutcome parsing
				// throw IllegalArgumentException.
				result.setOutcome((PaymentOutcome) PaymentOutcome.soapToPOJOTranslator.parse(soapObject.getProperty("outcome")));			
			}
			if (soapObject.hasProperty("authCode")) {				
				result.setAuthCode(soapObject.getPropertyAsString("authCode"));			
			}
						
			return result;
		
		}
	};

	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		
		@Override
		public Object getSoap(Object object, String namespace) {
			if (object == null) {
				return null;
			}
			SoapObject result = new SoapObject(namespace, "Payment");
			Payment entity = (Payment) object;
            // The outcome check runs before any property is added, so a payment without one throws
            // RuntimeException and nothing is returned.
            if (entity.getOutcome() == null) 
				 throw new RuntimeException("outcome in type Payment cannot be empty according to XSD");
			// Properties are added in the fixed order below, which sets the order of the child
			// elements in the built SOAP object.
			if (entity.getCardNumber() != null) {
				result.addProperty("cardNumber", entity.getCardNumber());
			}
			if (entity.getExpiryDate() != null) {
				result.addProperty("expiryDate", entity.getExpiryDate());
			}
			if (entity.getStartDate() != null) {
				result.addProperty("startDate", entity.getStartDate());
			}
			if (entity.getIssueNumber() != null) {
				result.addProperty("issueNumber", entity.getIssueNumber());
			}
			if (entity.getCss() != null) {
				result.addProperty("css", entity.getCss());
			}
			if (entity.getCardHolderAddress() != null) {
				result.addProperty("cardHolderAddress", Address.POJOtoSoapTranslator.getSoap(entity.getCardHolderAddress(), namespace));
			}			
			// Always written as decimal text; an amount that was never set goes out as "0".
			result.addProperty("amount", String.valueOf(entity.getAmount()));
			if (entity.getOutcome() != null) {
				result.addProperty("outcome", PaymentOutcome.POJOtoSoapTranslator.getSoap(entity.getOutcome(), namespace));
			}			
			if (entity.getAuthCode() != null) {
				result.addProperty("authCode", entity.getAuthCode());
			}
			return result;
			
		}
	};

}
