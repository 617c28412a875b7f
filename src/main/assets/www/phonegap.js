/*
 * Stand-in for the JavaScript half of Cordova 2.x, which no registry serves here.
 * cordova.exec(success, fail, service, action, args) runs the named native plugin through the
 * app's bridge (DroidGap.exec); a result sent later comes back through cordova.callbackFromNative.
 */
(function () {
    var NO_RESULT = 0, OK = 1;
    var callbacks = {}, nextId = 0;

    function dispatch(id, ok, result) {
        var callback = callbacks[id];
        if (!callback) {
            return;
        }
        if (result.status !== NO_RESULT) {
            var handler = ok ? callback.success : callback.fail;
            if (handler) {
                handler(result.message);
            }
        }
        if (!result.keepCallback) {
            delete callbacks[id];
        }
    }

    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + (nextId++);
            callbacks[id] = { success: success, fail: fail };
            var result = JSON.parse(_cordovaNative.exec(service, action, id, JSON.stringify(args || [])));
            dispatch(id, result.status === OK, result);
        },
        callbackFromNative: dispatch
    };

    // Pages start their work on deviceready, as under Cordova.
    document.addEventListener('DOMContentLoaded', function () {
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    });
})();
