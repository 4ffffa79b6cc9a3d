// Stand-in for cordova.js of the forked Apache Cordova for Android (the fork is not served): the
// page side of the web container's bridge (org.apache.cordova.CordovaBridge): a page calls
// cordova.exec(success, fail, service, action, args); the call goes to native code through
// prompt(), and the plugin's result comes back through cordova.callbackFromNative.
(function () {
    var callbacks = {};
    var nextId = Math.floor(Math.random() * 1000000000);
    var secret = +prompt('', 'gap_init:');

    function callbackFromNative(callbackId, isSuccess, status, args, keepCallback) {
        var callback = callbacks[callbackId];
        if (!callback) {
            return;
        }
        var fn = isSuccess ? callback.success : callback.fail;
        if (typeof fn === 'function') {
            fn.apply(null, args);
        }
        if (!keepCallback) {
            delete callbacks[callbackId];
        }
    }

    function fireDocumentEvent(type, data) {
        var event = document.createEvent('Events');
        event.initEvent(type, false, false);
        if (data) {
            for (var key in data) {
                if (data.hasOwnProperty(key)) {
                    event[key] = data[key];
                }
            }
        }
        document.dispatchEvent(event);
    }

    function exec(success, fail, service, action, args) {
        var callbackId = service + nextId++;
        if (success || fail) {
            callbacks[callbackId] = {success: success, fail: fail};
        }
        prompt(JSON.stringify(args || []), 'gap:' + JSON.stringify([secret, service, action, callbackId]));
    }

    window.cordova = {
        platformId: 'android',
        exec: exec,
        callbackFromNative: callbackFromNative,
        fireDocumentEvent: fireDocumentEvent
    };
})();
