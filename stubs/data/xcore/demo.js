// The demo page: one of each native view, a template with x-for and x-if, and the page's
// events, timers and requests. Numbers are dp.
var base = location.href.replace(/[^\/]*$/, '');
var events = {loaded: false, timeouts: 0, ticks: 0, touches: [], scrolls: 0, finished: false};

var root = document.createElement('view');
root.id = 'root';
root.setStyle({flexDirection: 'column', backgroundColor: '#ffffff'});
document.body.appendChild(root);

var title = document.createElement('label');
title.id = 'title';
title.setAttribute('text', 'Hello XCore');
title.setStyle({height: 30, fontSize: 16, color: '#212121'});
title.addEventListener('touchstart', function (e) { events.touches.push(e.type); });
title.addEventListener('touchend', function (e) { events.touches.push(e.type); });
title.addEventListener('tap', function (e) { events.touches.push(e.type); });
root.appendChild(title);

var row = document.createElement('view');
row.id = 'row';
row.setStyle({flexDirection: 'row', height: 40, paddingLeft: 10, paddingRight: 10});
['left', 'right'].forEach(function (name, i) {
    var cell = document.createElement('view');
    cell.id = name;
    cell.setStyle({flex: i + 1, backgroundColor: i ? '#1565c0' : '#ef6c00'});
    row.appendChild(cell);
});
root.appendChild(row);

var pic = document.createElement('image');
pic.id = 'pic';
pic.src = base + 'pic.png';
pic.setStyle({width: 40, height: 40});
root.appendChild(pic);

var input = document.createElement('input');
input.id = 'name';
input.setAttribution(JSON.stringify({placeholder: 'Your name', value: 'Ann'}));
input.setStyle({height: 36});
root.appendChild(input);

var list = document.createElement('listview');
list.id = 'list';
list.setStyle({height: 90});
['one', 'two', 'three'].forEach(function (text) {
    var item = document.createElement('label');
    item.setAttribute('text', text);
    item.setStyle({height: 30});
    list.appendChild(item);
});
root.appendChild(list);

var scroll = document.createElement('scrollview');
scroll.id = 'scroll';
scroll.setStyle({height: 60, flexDirection: 'column'});
var tall = document.createElement('view');
tall.setStyle({height: 300, backgroundColor: '#c8e6c9'});
scroll.appendChild(tall);
scroll.addEventListener('scroll', function (e) { events.scrolls++; events.scrollTop = e.scrollTop; });
root.appendChild(scroll);

var slider = document.createElement('sliderview');
slider.id = 'slider';
slider.setStyle({height: 50});
['red', 'green', 'blue'].forEach(function (color) {
    var page = document.createElement('view');
    page.setStyle({backgroundColor: color});
    slider.appendChild(page);
});
root.appendChild(slider);

// a template: one label per fruit, and one of two labels by a condition
var template = document.createElement('view');
template.setStyle({flexDirection: 'column'});
var fruit = document.createElement('label');
fruit.setAttribute('text', '{{fruit.name}}');
fruit.setAttribute('x-for', 'fruit in fruits');
fruit.setStyle({height: 20});
template.appendChild(fruit);
var many = document.createElement('label');
many.setAttribute('text', 'many fruits');
many.setAttribute('x-if', 'fruits.length > 1');
template.appendChild(many);
var few = document.createElement('label');
few.setAttribute('text', 'few fruits');
few.setAttribute('x-else', '');
template.appendChild(few);
var fruits = template.cloneNode(0, {fruits: [{name: 'apple'}, {name: 'pear'}]});
fruits.id = 'fruits';
root.appendChild(fruits);

var badge = document.createElement('view');
badge.id = 'badge';
badge.setStyle({width: 20, height: 20, backgroundColor: '#c62828'});
root.appendChild(badge);

setTimeout(function () { events.timeouts++; }, 30);
var ticker = setInterval(function () {
    if (++events.ticks === 3) {
        clearInterval(ticker);
    }
}, 10);

window.addEventListener('load', function () {
    events.loaded = true;
    console.log('demo loaded');
});

function request(method, path, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, base + path);
    xhr.eventCallback = function () { done(JSON.parse(xhr.responseText)); };
    xhr.errorCallback = function (error) { done({error: error}); };
    xhr.send();
}

function fade() {
    badge.animate([{opacity: 1}, {opacity: 0.2, translateX: 30}], {duration: 200})
        .onFinish(function () { events.finished = true; });
}
