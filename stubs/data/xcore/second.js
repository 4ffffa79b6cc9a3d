// The second page: a single label naming it.
var label = document.createElement('label');
label.id = 'second';
label.setAttribute('text', 'Second page');
label.setStyle({height: 30});
document.body.appendChild(label);
