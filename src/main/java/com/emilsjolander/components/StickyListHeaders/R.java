package com.emilsjolander.components.StickyListHeaders;

public final class R {
    public static final class attr {
        /** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int areHeadersSticky=0x7f010000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020023;
    }
    public static final class id {
        public static final int divider_view=0x7f050003;
        public static final int header_view=0x7f050000;
        public static final int list_item_view=0x7f050001;
        public static final int list_view=0x7f050002;
        public static final int wrapper=0x7f05006f;
    }
    public static final class layout {
        public static final int main=0x7f03001c;
        public static final int wrapper=0x7f030020;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class styleable {
        /** Attribute Properties.
           These are used to specify properties of View.

           @attr description areHeadersSticky
        */
        public static final int[] StickyListHeadersListView=new int[] {0x7f010000};
        /**
          <p>This symbol is the offset where the {@link com.emilsjolander.components.StickyListHeaders.R.attr#areHeadersSticky}
          attribute's value can be found in the {@link #StickyListHeadersListView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.emilsjolander.components.StickyListHeaders:areHeadersSticky
        */
        public static final int StickyListHeadersListView_areHeadersSticky=0;
    }
}
