// Article page script: everything comes from the app's bridge object "news".
var SIZES = [14, 16, 18, 20, 22];
function $(id) { return document.getElementById(id); }
function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function load() {
  $('body').innerHTML = news.getBody();
  $('title').innerHTML = esc(news.getTitle());
  $('source').innerHTML = esc(news.getSource());
  $('time').innerHTML = esc(news.getTime());
  document.body.style.fontSize = (SIZES[news.getTextSize()] || 18) + 'px';
  $('more').style.display = news.hasNext() == 1 ? 'block' : 'none';
}
function loadMore() { $('more').innerHTML = '正在加载…'; news.getMore(); }
function getMore() { $('body').innerHTML += news.getMoreBody(); $('more').style.display = 'none'; }
function startCommentTask(size) { news.startCommentTask(size); }
function renderBuild(floors) {
  var html = '<div class="tie">', last = floors[0];
  for (var i = floors.length - 1; i > 0; i--) {
    html += '<div class="floor"><b>' + esc(floors[i].f) + '</b> ' + esc(floors[i].b) + '</div>';
  }
  return html + '<div class="user">' + esc(last.f) + ' <span>' + esc(last.t) + '</span></div><div>' + esc(last.b) + '</div></div>';
}
function getHotBody(n) {
  var html = '<h3>热门跟贴</h3>';
  for (var i = 0; i < parseInt(n, 10); i++) { html += renderBuild(JSON.parse(news.getHotCommentBuilding(i))); }
  $('hot').innerHTML = html;
}
function getWholeCommentBuildingData(json, page) { $('whole').innerHTML += renderBuild(JSON.parse(json)); }
