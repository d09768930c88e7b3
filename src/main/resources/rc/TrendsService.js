/**
 * The trends service view (nE2Link:TrendsService): lists the trends of the component with
 * getAllRecords() (the trend objects list as the module's rpc serializer writes a component:
 * { nm, t, s: [ trend, ... ] }, a trend { nm: <slot name>, t, s: [ { nm: "trendName", v }, ... ] })
 * and clears all records of one trend with
 * clearAllRecords([ [{ $ord: "slot:trendObjectsList/<slot name>" }] ]).
 * The page that shows the view gives it the element to draw in and rpc(methodName, args), which
 * calls a remote procedure of the viewed component and returns a promise of its result.
 */
define([], function () {
  'use strict';

  function TrendsService(element, rpc) {
    this.element = element;
    this.rpc = rpc;
  }

  /** Reads the trends of the component and draws one line per trend. */
  TrendsService.prototype.load = function () {
    var that = this;
    return this.rpc('getAllRecords', []).then(function (list) {
      list = list || {};
      var document = that.element.ownerDocument;
      var items = document.createElement('ul');
      var trends = list.s || [];
      trends.forEach(function (trend) {
        var slotName = trend.nm;
        var item = document.createElement('li');
        item.textContent = trend.s.filter(function (slot) { return slot.nm === 'trendName'; })[0].v + ' ';
        var clear = document.createElement('button');
        clear.textContent = 'Clear all records';
        clear.onclick = function () { that.clearAll(slotName); };
        item.appendChild(clear);
        items.appendChild(item);
      });
      that.element.textContent = '';
      that.element.appendChild(items);
      return trends.map(function (trend) { return trend.nm; });
    });
  };

  /** Clears all records of the trend in the slot; resolves with false when not connected. */
  TrendsService.prototype.clearAll = function (slotName) {
    return this.rpc('clearAllRecords', [[[{ $ord: 'slot:trendObjectsList/' + slotName }]]]);
  };

  return TrendsService;
});
