/*
 * ARouter finds this class through its route path and uses it to serialize and parse object extras
 * with fastjson. Both parse methods use the same JSON text. The Type overload keeps generic
 * arguments, such as a List of beans, which the Class overload cannot express. init does nothing
 * and the class holds no state.
 */
package com.zennora.mask.publish.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

/**
 * ARouter's object extras (withObject and the injectors that read them back) as fastjson text.
 */
@Route(path = "/publish/service/json")
public class JsonServiceImpl implements SerializationService {

    @Override
    public void init(Context context) {
    }

    @Override
    public <T> T json2Object(String input, Class<T> clazz) {
        return JSON.parseObject(input, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return JSON.toJSONString(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        // A Type, unlike a Class, can carry type arguments, so generic containers parse into their
        // element types.
        return JSON.parseObject(input, clazz);
    }
}
