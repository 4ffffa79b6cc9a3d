/*
 * Turns HTML text into start tag, end tag and character tokens with a small state machine. Its
 * state lives in a field, so it carries over from one tokenize call to the next. Each call fills
 * the given token and returns true as soon as one is complete, or false when input runs out first.
 * Tag and attribute names are lowercased, and attribute values are recorded only when double
 * quoted. Characters the current state has no rule for are dropped.
 */
package com.brivazo.xcore.parser;

/**
 * HTML tokenizer, converts HTML text to tokens loosely following
 * the tokenization states of the HTML spec.
 */
public class RenderTokenizer{

    /**
     * Kept between calls. After a character token is returned it is still DATA_STATE, and after a
     * tag it is set back to DATA_STATE at '>'.
     */
    private State state = State.DATA_STATE;

    boolean tokenize(CharReader reader, RenderToken token) {
        /**
         * while have another
         * consume the next input character:
         *    switch on the state
         */
        while(reader.hasNext()) {
            char c = reader.next();
            switch (state) {
                case DATA_STATE:
                    if (c == '<') {
                        // Text ends at '<': the '<' is pushed back and the text token returned.
                        // The next call, with the token reset to UNINITIALIZED, reads '<' again
                        // and moves to TAG_OPEN_STATE. For "ab<div>" the first call yields the
                        // text "ab" and the second the start tag div.
                        if(token.getType() == RenderToken.TokenType.CHARACTER){
                            reader.unread();
                            return true;
                        }else{
                            state = State.TAG_OPEN_STATE;
                        }
                    } else {
                        token.setType(RenderToken.TokenType.CHARACTER);
                        token.getText().append(c);
                    }
                    break;
                // Only '/' or an ASCII letter leads anywhere; other characters are consumed and
                // the state stays, so "<!doctype>" becomes a start tag named "doctype".
                case TAG_OPEN_STATE:
                    if (c == '/') {
                        state = State.END_TAG_OPEN_STATE;
                    }else if(HtmlTextUtils.isLowerAscii(c)){
                        token.setType(RenderToken.TokenType.START_TAG);
                        token.getTagName().append(c);
                        state = State.TAG_NAME_STATE;
                    }else if(HtmlTextUtils.isUpperAscii(c)){
                        token.setType(RenderToken.TokenType.START_TAG);
                        token.getTagName().append(HtmlTextUtils.toLowerAscii(c));
                        state = State.TAG_NAME_STATE;
                    }
                    break;
                case END_TAG_OPEN_STATE:
                    if(HtmlTextUtils.isUpperAscii(c)) {
                        token.setType(RenderToken.TokenType.END_TAG);
                        token.getTagName().append(HtmlTextUtils.toLowerAscii(c));
                        state = State.TAG_NAME_STATE;
                    }else if(HtmlTextUtils.isLowerAscii(c)){
                        token.setType(RenderToken.TokenType.END_TAG);
                        token.getTagName().append(c);
                        state = State.TAG_NAME_STATE;
                    }else if(c == '>') {
                        //parse error
                        state = State.TAG_OPEN_STATE;
                    }
                    break;
                // Everything other than space, '/' and '>' joins the name, lowercased if
                // uppercase, so "<DIV>" gives "div".
                case TAG_NAME_STATE:
                    if(HtmlTextUtils.isHtmlSpace(c)){
                        state = State.BEFORE_ATTR_NAME_STATE;
                    }else if(c == '/'){
                        state = State.SELF_CLOSING_START_TAG_STATE;
                    }else if(c == '>'){
                        state = State.DATA_STATE;
                        return true;
                    }else if(HtmlTextUtils.isUpperAscii(c)){
                        token.getTagName().append(HtmlTextUtils.toLowerAscii(c));
                        state = State.TAG_NAME_STATE;
                    }else {
                        token.getTagName().append(c);
                        state = State.TAG_NAME_STATE;
                    }
                    break;
                // Any character other than space, '/' or '>' starts a new attribute, even one that
                // follows a valueless attribute like "hidden".
                case BEFORE_ATTR_NAME_STATE:
                    if(HtmlTextUtils.isHtmlSpace(c)){
                        state =  State.BEFORE_ATTR_NAME_STATE;
                    }else if(c == '/'){
                        state = State.SELF_CLOSING_START_TAG_STATE;
                    }else if(c == '>'){
                        state = State.DATA_STATE;
                        return true;
                    }else if(HtmlTextUtils.isUpperAscii(c)){
                        token.addAttribute();
                        token.getCurrentAttribute().name.append(HtmlTextUtils.toLowerAscii(c));
                        state = State.ATTR_NAME_STATE;
                    }else {
                        token.addAttribute();
                        token.getCurrentAttribute().name.append(c);
                        state = State.ATTR_NAME_STATE;
                    }
                    break;
                case ATTR_NAME_STATE:
                    if(HtmlTextUtils.isHtmlSpace(c)){
                        state = State.BEFORE_ATTR_NAME_STATE;
                    }else if(c == '/'){
                        state = State.SELF_CLOSING_START_TAG_STATE;
                    }else if(c == '='){
                        state = State.BEFORE_ATTR_VALUE_STATE;
                    }else if(c == '>'){
                        state = State.DATA_STATE;
                        return true;
                    }else  if(HtmlTextUtils.isUpperAscii(c)){
                        token.getCurrentAttribute().name.append(HtmlTextUtils.toLowerAscii(c));
                        state = State.ATTR_NAME_STATE;
                    }else {
                        token.getCurrentAttribute().name.append(c);
                        state = State.ATTR_NAME_STATE;
                    }
                    break;
                // Only a double quote opens a recorded value; '>' ends the tag.
                case BEFORE_ATTR_VALUE_STATE:
                    if(HtmlTextUtils.isHtmlSpace(c)){
                        state = State.BEFORE_ATTR_VALUE_STATE;
                    }else if(c == '"'){
                        state = State.ATTR_VALUE_DOUBLE_QUOTED_STATE;
                    }else if(c == '&'){

                    }else if(c == '\''){

                    }else if(c == '>'){
                        state = State.DATA_STATE;
                        return true;
                    }else{

                    }
                    break;
                case ATTR_VALUE_DOUBLE_QUOTED_STATE:
                    // The value runs to the next double quote, with '&', spaces and '>' kept
                    // literally, so style="a > b" keeps "a > b".
                    if(c == '"'){
                        state = State.AFTER_ATTR_VALUE_DOUBLE_QUOTED_STATE;
                    }else if(c == '&'){
                        token.getCurrentAttribute().value.append(c);
                    }else{
                        token.getCurrentAttribute().value.append(c);
                        state = State.ATTR_VALUE_DOUBLE_QUOTED_STATE;
                    }
                    break;
                // After a closing quote, a space leads on to the next attribute, while any
                // character other than '/' and '>' returns to BEFORE_ATTR_VALUE_STATE.
                case AFTER_ATTR_VALUE_DOUBLE_QUOTED_STATE:
                    if(HtmlTextUtils.isHtmlSpace(c)){
                        state = State.BEFORE_ATTR_NAME_STATE;
                    }else if(c == '/'){
                        state = State.SELF_CLOSING_START_TAG_STATE;
                    }else if(c == '>'){
                        state = State.DATA_STATE;
                        return true;
                    }else{
                        state = State.BEFORE_ATTR_VALUE_STATE;
                    }
                    break;
                // A '/' marks the tag self-closing only when '>' follows at once; "<div/>" and
                // "<img src="x"/>" are both self-closing.
                case SELF_CLOSING_START_TAG_STATE:
                    if(c == '>'){
                        token.markSelfClosing();
                        state = State.DATA_STATE;
                        return true;
                    }else{
                        state = State.BEFORE_ATTR_VALUE_STATE;
                    }
                    break;
            }
        }
        // Input ended before a token was complete; whatever was collected stays in the token, and
        // the state is kept.
        return false;
    }

    enum State {
        DATA_STATE,
        TAG_OPEN_STATE,
        END_TAG_OPEN_STATE,
        TAG_NAME_STATE,
        BEFORE_ATTR_NAME_STATE,
        ATTR_NAME_STATE,
        AFTER_ATTR_NAME_STATE,
        BEFORE_ATTR_VALUE_STATE,
        ATTR_VALUE_DOUBLE_QUOTED_STATE,
        AFTER_ATTR_VALUE_DOUBLE_QUOTED_STATE,
        SELF_CLOSING_START_TAG_STATE
    }

}
