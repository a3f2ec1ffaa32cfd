/*
 * Maps appcontent.xml to a tree of read-only beans with the Simple XML framework. The root holds
 * four optional sections and each nested static class maps one element; strict = false makes
 * unknown elements and attributes be ignored instead of failing the read. Only getters exist, so
 * the framework fills the fields through reflection, and an absent section or list yields null
 * rather than an empty list, which callers must check.
 */
package com.samsung.dct.sta.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The app content shipped as files/appcontent/appcontent.xml, for example:
 * <pre>
 * &lt;appContent&gt;
 *   &lt;browser homePage="http://www.example.com"&gt;&lt;bookmark uri="http://shop.example.com" title="Shop"/&gt;&lt;/browser&gt;
 *   &lt;contacts&gt;&lt;contact name="Store Demo" mobileNumber="5551234" workNumber="5555678" email="demo@example.com"/&gt;&lt;/contacts&gt;
 *   &lt;calendars&gt;&lt;calendar name="Work" color="-16776961"&gt;
 *     &lt;event title="Launch" location="Store" description="New phone" startTime="2015-06-01T10:00" endTime="2015-06-01T11:00"/&gt;
 *   &lt;/calendar&gt;&lt;/calendars&gt;
 *   &lt;messages&gt;&lt;message number="5551234" outgoing="false" unread="true"&gt;See you at the store&lt;/message&gt;&lt;/messages&gt;
 * &lt;/appContent&gt;
 * </pre>
 * Every part is optional. Event times are "yyyy-MM-dd'T'HH:mm"; an event may add rRule and
 * duration to recur. A contact photo is files/appcontent/contacts/&lt;name without spaces&gt;.jpg.
 */
@Root(name = "appContent", strict = false)
public class AppContentInfo {

	@Element(name = "browser", required = false)
	private BrowserInfo browser;

	/**
	 * Wrapped list: contact elements sit inside a contacts element, unlike bookmarks and events,
	 * which are inline.
	 */
	@ElementList(name = "contacts", entry = "contact", required = false)
	private List<ContactInfo> contacts;

	@ElementList(name = "calendars", entry = "calendar", required = false)
	private List<CalendarInfo> calendars;

	@ElementList(name = "messages", entry = "message", required = false)
	private List<MessageInfo> messages;

	public BrowserInfo getBrowserInfo() {
		return browser;
	}

	public List<ContactInfo> getContactsInfo() {
		return contacts;
	}

	public List<CalendarInfo> getCalendarInfo() {
		return calendars;
	}

	public List<MessageInfo> getMessageInfo() {
		return messages;
	}

	@Root(name = "browser", strict = false)
	public static class BrowserInfo {
		@Attribute(name = "homePage", required = false)
		private String homePage;

		/**
		 * Inline: bookmark elements are direct children of browser, with no wrapping element.
		 */
		@ElementList(entry = "bookmark", inline = true, required = false)
		private List<BookmarkInfo> bookmarks;

		public String getHomePage() {
			return homePage;
		}

		public List<BookmarkInfo> getBookmarks() {
			return bookmarks;
		}
	}

	@Root(name = "bookmark", strict = false)
	public static class BookmarkInfo {
		/**
		 * The only required bookmark attribute.
		 */
		@Attribute(name = "uri")
		private String uri;

		@Attribute(name = "title", required = false)
		private String title;

		public String getUri() {
			return uri;
		}

		public String getTitle() {
			return title;
		}
	}

	@Root(name = "contact", strict = false)
	public static class ContactInfo {
		/**
		 * The only required contact attribute.
		 */
		@Attribute(name = "name")
		private String name;

		@Attribute(name = "mobileNumber", required = false)
		private String mobileNumber;

		@Attribute(name = "workNumber", required = false)
		private String workNumber;

		@Attribute(name = "email", required = false)
		private String email;

		public String getName() {
			return name;
		}

		public String getMobileNumber() {
			return mobileNumber;
		}

		public String getWorkNumber() {
			return workNumber;
		}

		public String getEmail() {
			return email;
		}
	}

	@Root(name = "calendar", strict = false)
	public static class CalendarInfo {
		@Attribute(name = "name")
		private String name;

		/**
		 * A primitive, so it is 0 when the attribute is absent.
		 */
		@Attribute(name = "color", required = false)
		private int color;

		/**
		 * Inline: event elements are direct children of calendar.
		 */
		@ElementList(entry = "event", inline = true, required = false)
		private List<CalendarEvent> events;

		public String getName() {
			return name;
		}

		public int getColor() {
			return color;
		}

		public List<CalendarEvent> getEventInfo() {
			return events;
		}
	}

	@Root(name = "event", strict = false)
	public static class CalendarEvent {
		@Attribute(name = "title", required = false)
		private String title;

		@Attribute(name = "location", required = false)
		private String location;

		@Attribute(name = "description", required = false)
		private String description;

		/**
		 * Kept as text in the yyyy-MM-dd'T'HH:mm form; parsing is left to the caller.
		 */
		@Attribute(name = "startTime", required = false)
		private String startTime;

		@Attribute(name = "endTime", required = false)
		private String endTime;

		/**
		 * rRule and duration stay null for a one-time event.
		 */
		@Attribute(name = "rRule", required = false)
		private String rRule;

		@Attribute(name = "duration", required = false)
		private String duration;

		public String getTitle() {
			return title;
		}

		public String getLocation() {
			return location;
		}

		public String getDescription() {
			return description;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getRRule() {
			return rRule;
		}

		public String getDuration() {
			return duration;
		}
	}

	@Root(name = "message", strict = false)
	public static class MessageInfo {
		@Attribute(name = "number")
		private String number;

		/**
		 * Primitive booleans default to false, so a message is incoming and read unless marked
		 * otherwise.
		 */
		@Attribute(name = "outgoing", required = false)
		private boolean outgoing;

		@Attribute(name = "unread", required = false)
		private boolean unread;

		/**
		 * Taken from the element's text content; null when there is none.
		 */
		@Text(required = false)
		private String body;

		public boolean getIsOutgoing() {
			return outgoing;
		}

		public boolean isUnread() {
			return unread;
		}

		public String getNumber() {
			return number;
		}

		public String getBody() {
			return body;
		}
	}
}
