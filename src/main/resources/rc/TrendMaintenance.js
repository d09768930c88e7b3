/**
 * The trend maintenance view of a Nano component (nE2Link:TrendsMaintenance; nE2Link:CustomTableView
 * names this file too). It calls the component's remote procedures:
 *   getAllRecords()                          the trend objects list as the module's rpc serializer
 *                                            writes a component: { nm, t, s: [ trend, ... ] }, a trend
 *                                            { nm: <slot name>, t, s: [ { nm: "trendName", v }, ... ] }
 *   clearAllRecords([ [ord, ...] ])          clears every record of the trends
 *   clearOldRecords([ [ord, ...], date ])    clears the records older than the date
 * An ord is { $ord: "slot:trendObjectsList/<slot name>" } (resolved against the component), a date
 * is { $millis: <milliseconds since 1970> }. The page that shows the view gives it the element to
 * draw in and rpc(methodName, args), which calls a remote procedure of the viewed component and
 * returns a promise of its result.
 */
define([], function () {
  'use strict';

  function valueOf(encoded, slotName) {
    return encoded.s.filter(function (slot) { return slot.nm === slotName; })[0].v;
  }

  function ordOf(slotName) {
    return { $ord: 'slot:trendObjectsList/' + slotName };
  }

  function TrendMaintenance(element, rpc) {
    this.element = element;
    this.rpc = rpc;
    this.records = [];
  }

  /** Reads the trends of the component and draws them. */
  TrendMaintenance.prototype.load = function () {
    var that = this;
    return this.rpc('getAllRecords', []).then(function (list) {
      list = list || {};
      that.records = (list.s || []).map(function (trend) {
        return { slotName: trend.nm, trendName: valueOf(trend, 'trendName'), selected: false };
      });
      that.render();
      return that.records;
    });
  };

  TrendMaintenance.prototype.selectedOrds = function () {
    return this.records.filter(function (record) { return record.selected; })
      .map(function (record) { return ordOf(record.slotName); });
  };

  /** Clears all records of the selected trends; resolves with false when not connected. */
  TrendMaintenance.prototype.clearAll = function () {
    return this.rpc('clearAllRecords', [[this.selectedOrds()]]);
  };

  /** Clears the records of the selected trends older than the date. */
  TrendMaintenance.prototype.clearOlderThan = function (date) {
    return this.rpc('clearOldRecords', [[this.selectedOrds(), { $millis: date.getTime() }]]);
  };

  TrendMaintenance.prototype.render = function () {
    var that = this;
    var document = this.element.ownerDocument;
    this.element.textContent = '';

    var table = document.createElement('table');
    this.records.forEach(function (record) {
      var row = table.insertRow();
      var check = document.createElement('input');
      check.type = 'checkbox';
      check.onchange = function () { record.selected = check.checked; };
      row.insertCell().appendChild(check);
      row.insertCell().textContent = record.trendName;
    });
    this.element.appendChild(table);

    var date = document.createElement('input');
    date.type = 'date';
    this.element.appendChild(date);

    var clearOld = document.createElement('button');
    clearOld.textContent = 'Clear records before date';
    clearOld.onclick = function () {
      if (date.value) { that.clearOlderThan(new Date(date.value)); }
    };
    this.element.appendChild(clearOld);

    var clearAll = document.createElement('button');
    clearAll.textContent = 'Clear all records';
    clearAll.onclick = function () { that.clearAll(); };
    this.element.appendChild(clearAll);
  };

  return TrendMaintenance;
});
