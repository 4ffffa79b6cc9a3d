{
  "jsbundle": "js/app.js",
  "title": "Sale (offline)",
  "apilevel": 9
}
