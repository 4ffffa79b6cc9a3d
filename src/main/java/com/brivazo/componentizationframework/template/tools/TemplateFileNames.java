package com.brivazo.componentizationframework.template.tools;

/**
 * The Houston config groups the template store reads: those with a "templateMatcher" key
 * (bizDomain to template id rules) and those with a "templateVersionsCDN" key (template id to
 * version and md5); "marketConfig" lists its pages under "pagelist".
 */
public final class TemplateFileNames {

    public static final String[] FILE_NAMES = {"lego_template_matcher"};

    public static final String[] groupNames = {"lego_template", "marketConfig"};

    private TemplateFileNames() {
    }
}
