/*
 * Stands in for libv8core.so, the native JS engine binding of XCore, which can't be had here.
 * The page's JS runs on Rhino in Java (com.brivazo.jscore.core), so this library only has the
 * JNI methods the Java tree declares, and hands them to stubs.v8core.NativeElements:
 *   CoreContextManager.initIDs                 finds that class and its methods (once);
 *   AttachElement.createNativeElementHandler   gives an element its JS object, returns its id;
 *   AttachElement.nativeAttachChildToParent    records the element under its parent.
 * Built by the Maven build (pom.xml's execution "native-stand-ins", tools/native.sh) into
 * target/native/libv8core.so.
 */
#include <jni.h>

static jclass bridge;
static jmethodID create_id;
static jmethodID attach_id;

JNIEXPORT void JNICALL
Java_com_brivazo_xcore_ui_CoreContextManager_initIDs(JNIEnv *env, jclass caller)
{
    jclass found = (*env)->FindClass(env, "stubs/v8core/NativeElements");
    if (found == NULL) {
        return; /* NoClassDefFoundError is pending: the engine is not ready */
    }
    bridge = (jclass) (*env)->NewGlobalRef(env, found);
    create_id = (*env)->GetStaticMethodID(env, bridge, "create", "(Lcom/brivazo/jscore/adapter/IElement;J)I");
    if (create_id == NULL) {
        return;
    }
    attach_id = (*env)->GetStaticMethodID(env, bridge, "attach", "(IIJ)V");
}

JNIEXPORT jint JNICALL
Java_com_brivazo_xcore_parser_AttachElement_createNativeElementHandler(JNIEnv *env, jclass caller,
                                                                        jobject element, jlong runtime)
{
    return (*env)->CallStaticIntMethod(env, bridge, create_id, element, runtime);
}

JNIEXPORT void JNICALL
Java_com_brivazo_xcore_parser_AttachElement_nativeAttachChildToParent(JNIEnv *env, jclass caller,
                                                                       jint parent, jint child, jlong runtime)
{
    (*env)->CallStaticVoidMethod(env, bridge, attach_id, parent, child, runtime);
}
