/*
 * The app's JS SDK for web modules, served to pages that load https://sdk.webapp.example/eventicious-sdk.js
 * (see InterceptingWebViewClient). The native objects (JsAlerts, JsAuthenticator, JsContentManager,
 * JsDataProvider, JsEnvironment, JsImagePicker, JsNavigator, JsToolbar) are on window; the app answers
 * a request by calling the global function whose name the page passed (see WebCallbacks).
 */
(function (window) {
  'use strict';

  var counter = 0;

  // Registers fn as a one-shot global function and returns its name.
  function callback(fn) {
    var name = '__eventicious_cb_' + (++counter);
    window[name] = function () {
      delete window[name];
      return fn.apply(null, arguments);
    };
    return name;
  }

  var handlers = { left: [], right: [] };

  window.EventiciousCallbacks = {
    OnLeftButtonClicked: function () {
      handlers.left.forEach(function (h) { h(); });
    },
    OnRightButtonClicked: function () {
      handlers.right.forEach(function (h) { h(); });
    }
  };

  window.Eventicious = {
    callback: callback,

    onToolbarButton: function (side, handler) {
      handlers[side === 'right' ? 'right' : 'left'].push(handler);
    },

    // Resolves with true for OK, false when the alert was cancelled.
    alert: function (title, text) {
      return new Promise(function (resolve) {
        window.JsAlerts.showAlert(title, text, callback(resolve));
      });
    },

    // Resolves with the server's answer to the upload, null when the user cancelled; rejects with an
    // error code such as "error_network".
    sendImage: function (uploadUrl) {
      return new Promise(function (resolve, reject) {
        var cancel = null;
        var error = null;
        var success = callback(function (result) { delete window[cancel]; delete window[error]; resolve(result); });
        cancel = callback(function () { delete window[success]; delete window[error]; resolve(null); });
        error = callback(function (code) { delete window[success]; delete window[cancel]; reject(new Error(code)); });
        window.JsImagePicker.sendImage(uploadUrl, success, cancel, error);
      });
    }
  };
})(window);
