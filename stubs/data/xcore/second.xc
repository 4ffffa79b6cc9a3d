{
  "jsbundle": "second.js",
  "title": "Second page",
  "apilevel": 9
}
