package com.brivazo.componentizationframework.template.data;

import java.util.ArrayList;
import java.util.List;

/**
 * component_register/register_lego.json: the classes whose static getComponentMap() registers
 * components by id.
 */
public class RegisterJson {
    public List<String> registerMap = new ArrayList<>();
}
