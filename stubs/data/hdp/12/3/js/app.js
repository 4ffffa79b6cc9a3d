document.title = 'Sale (offline)';
